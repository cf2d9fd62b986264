package com.talvetro.gamecenter.bean;

/** A package the server asks the service to download. */
public class PushDownloadItem {
    public String url;
    public String packageName;
    /** In seconds. */
    public long expiredTime;
    public String adId;
}
