package com.talvetro.gamecenter.bean;

import java.util.List;

/** Reply of the push request. */
public class PushResponse {
    public List<PushDownloadItem> downloads;
    public long checkpoint;
}
