/*
 * Runnable that detaches every view tracked by a JsBridge from its window manager, then empties
 * the tracking list.
 */
package com.talvetro.gamecenter.ads;

import android.view.View;

import com.talvetro.gamecenter.config.AppConfig;
import com.talvetro.gamecenter.ui.DebugLog;

final class DismissAllRunnable implements Runnable {

	  private JsBridge adView;

	  DismissAllRunnable(JsBridge view) {
	     adView = view;
	  }

	  @Override
	  public final void run() {
	     try {
        // If any removeView throws, the loop stops and the list is not cleared.
        for (View view : adView.views) {
          adView.windowManager.removeView(view);
        }
        DebugLog.logger.debug("AdView","run all dismiss");
		adView.views.clear();
	    } catch (Exception e) {
			if(AppConfig.debugEnabled){
				e.printStackTrace();
			}
	    }
	  }
}
