package com.talvetro.gamecenter.bean;

/** The download service's config: what the server allows, and when each job last ran. */
public class ServiceConfig {
    public String allowDownload;
    public String allowGather;
    public String allowPush;
    public String allowService;
    public int downloadInterval;
    public int gatherInterval;
    public int gatherPhonebookInterval;
    public int pushInterval;
    public boolean gatherLocation;
    public boolean gatherPhonebook;
    public boolean allowCheckInactiveGame;
    public long lastDownloadTime;
    public long lastGatherPhonebookTime;
    public long lastGatherTime;
    public long lastRequestTime;
    public long lastPushTimestamp;
    public long lastDownloadTimestamp;
    public String lastLoginUser;

    /** Takes the server's settings from {@code other}; this config's times of the last runs stay. */
    public void merge(ServiceConfig other, boolean withTimes) {
        allowDownload = other.allowDownload;
        allowGather = other.allowGather;
        allowPush = other.allowPush;
        allowService = other.allowService;
        downloadInterval = other.downloadInterval;
        gatherInterval = other.gatherInterval;
        gatherPhonebookInterval = other.gatherPhonebookInterval;
        pushInterval = other.pushInterval;
        gatherLocation = other.gatherLocation;
        gatherPhonebook = other.gatherPhonebook;
        allowCheckInactiveGame = other.allowCheckInactiveGame;
    }
}
