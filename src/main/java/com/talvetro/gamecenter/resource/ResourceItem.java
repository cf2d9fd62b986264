package com.talvetro.gamecenter.resource;

/** A file the SDK downloads, and what to do when it is in. */
public class ResourceItem {
    public String url;
    public boolean autoInstall;
    public boolean finishActivities;
}
