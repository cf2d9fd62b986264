/*
 * Builds in code, with no layout file, a dialog that shows an ad's name as its window title and
 * the ad's title and description as two stacked lines. Below them is a row with a confirm button
 * and a cancel button, whose labels come from DGCInternal's string table. Callers attach what each
 * button does through the two setters, and close() dismisses the dialog.
 */
package com.talvetro.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.background.DGCInternal;

/**
 * Confirm dialog of an ad with show_tips: the ad's name as the title, its title and description,
 * then a sure and a cancel button.
 */
public class AdDialog extends Dialog {

	private final Button sureButton;
	private final Button cancelButton;

	public AdDialog(Context context, String adName, String adTitle,
			String adDesc) {
		super(context);
		setTitle(adName);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(context);
		title.setText(adTitle);
		layout.addView(title);
		TextView desc = new TextView(context);
		desc.setText(adDesc);
		layout.addView(desc);
		LinearLayout buttons = new LinearLayout(context);
		sureButton = new Button(context);
		sureButton.setText(DGCInternal.getInstance().getString("chat_btn_sure"));
		buttons.addView(sureButton);
		cancelButton = new Button(context);
		cancelButton.setText(DGCInternal.getInstance().getString("CANCEL"));
		buttons.addView(cancelButton);
		layout.addView(buttons);
		setContentView(layout);
	}

	/**
	 * Until a listener is set, clicking either button does nothing and the dialog stays open; a
	 * listener that should end the dialog calls close().
	 */
	public void setSureClickListener(View.OnClickListener listener) {
		sureButton.setOnClickListener(listener);
	}

	public void setCancelClickListener(View.OnClickListener listener) {
		cancelButton.setOnClickListener(listener);
	}

	public void close() {
		dismiss();
	}
}
