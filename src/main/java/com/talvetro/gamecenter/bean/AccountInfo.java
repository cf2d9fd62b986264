package com.talvetro.gamecenter.bean;

/** Reply of account/openid_sessionid: the game's open id and session of the player. */
public class AccountInfo {
    public String openId;
    public String sessionId;
}
