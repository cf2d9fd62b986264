/*
 * Each level method reads the debug flag at call time, so switching it takes effect from the next
 * message. debug and trace only forward to d and verbose.
 */
package com.talvetro.gamecenter.ui;

import android.util.Log;

import com.talvetro.gamecenter.config.AppConfig;

/** The SDK's logger over android.util.Log; it logs only when AppConfig.debugEnabled. */
public final class DebugLog {
    /**
     * The only instance; the private constructor keeps callers on this field.
     */
    public static final DebugLog logger = new DebugLog();

    private DebugLog() {
    }

    public void d(String tag, Object msg) {
        if (AppConfig.debugEnabled) {
            // String.valueOf turns a null message into the text "null" instead of throwing.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public void debug(String tag, Object msg) {
        d(tag, msg);
    }

    public void info(String tag, Object msg) {
        if (AppConfig.debugEnabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public void verbose(String tag, Object msg) {
        if (AppConfig.debugEnabled) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public void trace(String tag, Object msg) {
        verbose(tag, msg);
    }

    public void warn(String tag, Object msg) {
        if (AppConfig.debugEnabled) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public void warn(String tag, Object msg, Throwable t) {
        if (AppConfig.debugEnabled) {
            Log.w(tag, String.valueOf(msg), t);
        }
    }
}
