package com.talvetro.gamecenter.bean;

/** A counted event of a cross-promotion ad. */
public class StatisticsPromote {
    public String aid;
    public String bid;
    public String cid;
    public String gid;
    public String pid;
    public String packageName;
    public int eventType;
    public int count;
    /** In seconds. */
    public long time;
}
