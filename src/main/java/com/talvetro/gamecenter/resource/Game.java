package com.talvetro.gamecenter.resource;

/** The game at the game centre: its id is the app key; the name comes from game/info. */
public class Game {
    public String id;
    public String name;
}
