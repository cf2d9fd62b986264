package com.talvetro.gamecenter.resource;

import java.util.Date;

/** A player of the game centre. */
public class Player {
    public String id;
    public String nickname;
    public int gender;
    public Date birthday;
    public String message;
    public boolean hasPassword;
    public int totalFriends;
}
