package com.talvetro.gamecenter.ui;

import android.widget.Toast;

import com.talvetro.gamecenter.background.DGCInternal;

/**
 * Shows the dialog's toast on the main thread, with the SDK context.
 */
final class ToastRunnable implements Runnable {

	ToastRunnable(ChatroomLoginDialog dialog, DGCInternal sdk, String message) {
		this.sdk = sdk;
		this.message = message;
	}

	public void run() {
		Toast.makeText(this.sdk.getContext(), this.message, Toast.LENGTH_SHORT).show();
	}

	private final DGCInternal sdk;
	private final String message;
}
