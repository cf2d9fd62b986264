/*
 * Adds a prepared view to its owner's window manager on whichever thread runs the task, usually
 * the main thread through the owner's handler.
 */
package com.talvetro.gamecenter.ads;

import android.view.View;
import android.view.WindowManager;

import com.talvetro.gamecenter.config.AppConfig;
import com.talvetro.gamecenter.ui.DebugLog;

final class AddViewTask implements Runnable {
    private JsBridge owner;
	private final WindowManager.LayoutParams params;
	private final View view;

	AddViewTask(JsBridge owner, View view, WindowManager.LayoutParams params) {
        this.owner=owner;
		this.view = view;
		this.params = params;
	}

	@Override
	public final void run() {
		try {
            // The view is added to views only after addView returns, so a failed add leaves the
            // list unchanged and the stack trace prints only in debug builds.
            owner.windowManager.addView(view, params);
            owner.views.add(view);
			DebugLog.logger.d("AdView", "add view");
		}catch (Exception e) {
			if (AppConfig.debugEnabled) {
				e.printStackTrace();
			}
		}

	}
}
