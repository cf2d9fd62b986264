package com.talvetro.gamecenter.resource;

import java.io.Serializable;

/** A promotion ad: what it shows, where, and what a click does (adType 1 download, 2 open url). */
public class Ad implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String packageName;
    public String imageUrl;
    public String iconUrl;
    public String adName;
    public String adTitle;
    public String adDesc;
    public String adUrl;
    public int timeout;
    /** Weight in the random pick. */
    public int percentage;
    public boolean show_tips;
    public int adType;
    public int type;
    public int downloadType;
    public boolean autoDownload;
    /** "w*h". */
    public String img_size;
    /** "x,y". */
    public String adMatrix;
    public boolean fullScreen;
    /** "fx,fy". */
    public String position;
    public int adInterval;
    /** Seconds, -1 = off. */
    public int showTime;
}
