/* Stand-in for the Adobe AIR runtime's Java API, which loads these extensions on a device; no registry serves it. Only the members the extensions call. */
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {
    /** Stands in for the AIR runtime's event queue: receives every status event the context dispatches. */
    public interface StatusListener {
        void onStatusEvent(String code, String level);
    }

    private static Activity activity;
    private static StatusListener statusListener;

    /** Set by the host: the activity that AIR gives its contexts, and who hears status events. */
    public static void setHost(Activity hostActivity, StatusListener listener) {
        activity = hostActivity;
        statusListener = listener;
    }

    public Activity getActivity() {
        return activity;
    }

    public void dispatchStatusEventAsync(String code, String level) {
        if (statusListener != null) {
            statusListener.onStatusEvent(code, level);
        }
    }

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();
}
