package com.talvetro.gamecenter.bean;

/** A leaderboard of the game, as the offline config lists it. */
public class LeaderboardConfig {
    /** The server's id; the offline config has none. */
    public String id;
    public String identifier;
    public String name;
    public String description;
    public String key;
    public int sortOrder;
}
