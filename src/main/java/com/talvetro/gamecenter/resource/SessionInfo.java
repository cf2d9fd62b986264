package com.talvetro.gamecenter.resource;

/** The session of a logged-in player. */
public class SessionInfo {
    public String token;
}
