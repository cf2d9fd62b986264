package com.talvetro.gamecenter.background;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Sizes of the screen.
 */
public final class DisplayHelper {

    private DisplayHelper() {
    }

    /** The screen's {width, height} in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[] { metrics.widthPixels, metrics.heightPixels };
    }
}
