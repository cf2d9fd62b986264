/*
 * Runnable that detaches one view from a JsBridge's window manager and drops it from the bridge's
 * tracked views.
 */
package com.talvetro.gamecenter.ads;

import android.view.View;

import com.talvetro.gamecenter.config.AppConfig;
import com.talvetro.gamecenter.ui.DebugLog;

final class DismissViewRunnable implements Runnable {

  private final View view;

  private JsBridge adView;

  DismissViewRunnable(JsBridge view, View target) {
    adView = view;
    this.view = target;
  }

  @Override
  public final void run() {
    try {
      // The view is removed from the window first, so one whose removeView throws stays in the
      // list.
      adView.windowManager.removeView(view);
      DebugLog.logger.debug("AdView","run dismiss");
      adView.views.remove(view);
    } catch (Exception e) {
		if(AppConfig.debugEnabled){
			e.printStackTrace();
		}
    }
  }
}
