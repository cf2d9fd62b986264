package com.talvetro.gamecenter.resource;

/** A product sold by the game: type 2 expires after duration days. */
public class Product {
    public String id;
    public String identifier;
    public int type;
    public int duration;
    public float price;
}
