package com.talvetro.download;

import android.view.View;

final class CancelClickListener implements View.OnClickListener
{	
	private AsyncTaskBase thread;
	
	CancelClickListener(AsyncTaskBase thread) {
		this.thread = thread;
	}
	
	@Override
	public final void onClick(View v) {
		thread.cancel();
		thread.dialog.dismiss();
	}

}
