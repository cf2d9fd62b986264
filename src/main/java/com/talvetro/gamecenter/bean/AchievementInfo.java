package com.talvetro.gamecenter.bean;

/** An achievement of the game, as the offline config lists it. */
public class AchievementInfo {
    /** The server's id; the offline config has none. */
    public String id;
    public String identifier;
    public String name;
    public String description;
    public int points;
    public boolean hidden;
}
