/*
 * Click handler that cancels the given DownloadThread, then dismisses that thread's progress
 * dialog.
 */
package com.talvetro.download;

import android.view.View;

final class CancelClickListener implements View.OnClickListener
{	
	private DownloadThread thread;
	
	CancelClickListener(DownloadThread thread) {
		this.thread = thread;
	}
	
	@Override
	public final void onClick(View v) {
		thread.cancel();
		thread.dialog.dismiss();
	}

}
