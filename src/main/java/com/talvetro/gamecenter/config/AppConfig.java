package com.talvetro.gamecenter.config;

import android.content.Context;

/**
 * The SDK's settings. The host (a game, the tests, the example) sets them before use.
 */
public final class AppConfig {
    /** Debug logging and stack traces. */
    public static boolean debugEnabled = false;

    /** The game-centre server, ending in "/": request paths and the web UI pages are under it. */
    public static String baseUrl = "http://127.0.0.1:8080/";

    /** The page that QQ's login callback is sent on to, its parameters following directly; set together with baseUrl. */
    public static String tencentRedirectUrl = baseUrl + "sns/tencent/callback?";

    /** The QQ sign-in page that the login dialog's QQ page loads; set together with baseUrl. */
    public static String qqLoginUrl = baseUrl + "sns/tencent/login";

    /** The business id sent with the exit ad request ("bid"). */
    public static String bizId = "";

    /** The source named in ad download broadcasts. */
    public static String downloadSource = "";

    /** The game's id, named in ad downloads. */
    public static String gameId = "";

    private AppConfig() {
    }

    /** The screen's density scale (1 for 160 dpi). */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
