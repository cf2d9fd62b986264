package com.talvetro.gamecenter.payment;

/** A shop item as the game sees it: what it is, what it costs and what the player holds of it. */
public class PayableProduct {

    public String identifier;
    public float price;
    /** Type 2 expires; expireDate is then in seconds. */
    public int type;
    public int itemCount;
    public long expireDate;
}
