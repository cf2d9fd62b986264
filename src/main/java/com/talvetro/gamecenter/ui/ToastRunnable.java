package com.talvetro.gamecenter.ui;

import android.widget.Toast;

import com.talvetro.gamecenter.background.DGCInternal;

/**
 * Shows a toast, the dialog's or the SDK's, with the SDK context; run on the main thread.
 */
public final class ToastRunnable implements Runnable {

	ToastRunnable(ChatroomLoginDialog dialog, DGCInternal sdk, String message) {
		this(sdk, message);
	}

	public ToastRunnable(DGCInternal sdk, String message) {
		this.sdk = sdk;
		this.message = message;
	}

	public void run() {
		Toast.makeText(this.sdk.getContext(), this.message, Toast.LENGTH_SHORT).show();
	}

	private final DGCInternal sdk;
	private final String message;
}
