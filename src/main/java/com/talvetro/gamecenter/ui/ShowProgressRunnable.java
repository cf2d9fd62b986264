/*
 * Shows a modal progress overlay over the dialog's root layout after making the dialog
 * non-cancelable. The overlay frame is created and added only when dialog.rootFrame is null. Later
 * runs reuse the stored frame and just bring it to the front and make it visible.
 */
package com.talvetro.gamecenter.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

final class ShowProgressRunnable implements Runnable {

	public void run() {
		dialog.setCancelable(false);
		if (dialog.rootFrame == null) {
			dialog.rootFrame = new FrameLayout(dialog.activity);
			// The frame is clickable so touches on the dimmed layer are consumed and never reach
			// the form below it.
			dialog.rootFrame.setClickable(true);
			dialog.rootFrame.setBackgroundColor(0x99000000);
			// The -1 and -2 values are MATCH_PARENT and WRAP_CONTENT: the frame fills the root,
			// and the spinner keeps its own size, centered.
			RelativeLayout.LayoutParams frameLPs = new RelativeLayout.LayoutParams(-1, -1);
			dialog.root.addView(dialog.rootFrame, frameLPs);
			ProgressBar pb = new ProgressBar(dialog.activity);
			FrameLayout.LayoutParams pbLP = new FrameLayout.LayoutParams(-2, -2);
			pbLP.gravity = Gravity.CENTER;
			dialog.rootFrame.addView(pb, pbLP);
		}
		dialog.rootFrame.bringToFront();
		dialog.rootFrame.setVisibility(View.VISIBLE);
	}

	private ChatroomLoginDialog dialog;

	ShowProgressRunnable(ChatroomLoginDialog dialog) {
		this.dialog = dialog;
	}
}
