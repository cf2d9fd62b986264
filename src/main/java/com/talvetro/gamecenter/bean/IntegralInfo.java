package com.talvetro.gamecenter.bean;

/** Reply of paymentintegral: the game's integral type. */
public class IntegralInfo {
    public int type;
}
