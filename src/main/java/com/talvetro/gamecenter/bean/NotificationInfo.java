package com.talvetro.gamecenter.bean;

/** What the download service shows in a notification. */
public class NotificationInfo {
    public String type;
    public long taskId;
    public String path;
    public String title;
    public String packageName;
    public int progress;
    public String action;
}
