package com.talvetro.gamecenter;

import com.talvetro.gamecenter.resource.Player;

import java.util.ArrayList;

/** Players of a social list (friends, followers, both ways). */
public class PlayerList extends ArrayList<Player> {
    private static final long serialVersionUID = 1L;
}
