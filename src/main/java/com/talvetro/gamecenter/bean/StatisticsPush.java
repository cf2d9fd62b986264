package com.talvetro.gamecenter.bean;

/** A counted event of a pushed message. */
public class StatisticsPush {
    public String mid;
    public int eventType;
    public int count;
    public long time;
    public int flag;
}
