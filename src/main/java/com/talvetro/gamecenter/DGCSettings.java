package com.talvetro.gamecenter;

/** The game's credentials at the game centre, given to DGC.initialize. */
public class DGCSettings {
    public final String appKey;
    public final String appSecret;
    /** Whether the SDK may tell the player of failures in toasts. */
    public boolean toastEnabled = true;

    public DGCSettings(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }
}
