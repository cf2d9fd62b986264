package com.talvetro.gamecenter.bean;

import com.talvetro.gamecenter.resource.Player;

/** A score of a player on a leaderboard. */
public class ScoreEntry {
    public Player player;
    public LeaderboardConfig leaderboard;
    public float score;
    public String date;
}
