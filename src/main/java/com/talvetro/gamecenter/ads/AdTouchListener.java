/*
 * Closes the ad overlays when a touch lands in the view's right-hand 50-pixel strip above its
 * bottom 50 pixels; other touches return false so the click listener still runs.
 */
package com.talvetro.gamecenter.ads;

import android.view.MotionEvent;
import android.view.View;

import com.talvetro.gamecenter.ui.DebugLog;

final class AdTouchListener implements View.OnTouchListener {

	private final JsBridge popup;
	private AdImageReadyListener owner;

	AdTouchListener(AdImageReadyListener owner, JsBridge popup) {
		this.popup = popup;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motion) {
        DebugLog.logger.d("AdSupport", "click 2");
		float x = motion.getX();
		float y = motion.getY();
		// For a 400x300 view, a touch at (380, 100) closes the ad, while (380, 280) or (200, 100)
		// does not.
		if (((x > (view.getWidth() - 50)) && (y < (view.getHeight() - 50)))) {
			popup.clearOverlays();
			return true;
		}
		return false;
	}

}
