package com.talvetro.gamecenter.resource;

/** A product of the shop with what the player holds of it. */
public class Item {
    public Product product;
    public int itemCount;
    /** In seconds. */
    public long expireDate;
}
