/*
 * Builds the dialog's view in code as a vertical column: the exit prompt, then the optional ad
 * image and ad button, then a row holding the exit and cancel buttons. All texts come from the
 * SDK's string lookup. The dialog sets no click handling itself, so each button does nothing until
 * a caller attaches a listener through one of the three setters.
 */
package com.talvetro.gamecenter.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.gamecenter.resource.Ad;
import com.talvetro.widget.dialog.base.Dismissible;

/**
 * Asks the player whether to leave the game, above an exit ad when there is one: the ad's image
 * and a button with its name, then the exit and cancel buttons.
 */
public class ExitGameDialog extends Dialog implements Dismissible {

	private final ImageView adImage;
	private final Button adButton;
	private final Button exitButton;
	private final Button cancelButton;

	public ExitGameDialog(Context context, Ad ad, Bitmap image) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView message = new TextView(context);
		message.setText(DGCInternal.getInstance().getString("EXIT_GAME_TIP"));
		layout.addView(message);
		adImage = new ImageView(context);
		adButton = new Button(context);
		// With no ad, the ad image and button are still created but never added to the layout, so
		// an ad listener can be set but never fires.
		if (ad != null) {
			// An ad without an image shows only the button with its name.
			if (image != null) {
				adImage.setImageBitmap(image);
				layout.addView(adImage);
			}
			adButton.setText(ad.adName);
			layout.addView(adButton);
		}
		LinearLayout buttons = new LinearLayout(context);
		exitButton = new Button(context);
		exitButton.setText(DGCInternal.getInstance().getString("EXIT"));
		buttons.addView(exitButton);
		cancelButton = new Button(context);
		cancelButton.setText(DGCInternal.getInstance().getString("CANCEL"));
		buttons.addView(cancelButton);
		layout.addView(buttons);
		setContentView(layout);
	}

	/** The ad's image and button. */
	public void setAdClickListener(View.OnClickListener listener) {
		adImage.setOnClickListener(listener);
		adButton.setOnClickListener(listener);
	}

	public void setExitClickListener(View.OnClickListener listener) {
		exitButton.setOnClickListener(listener);
	}

	public void setCancelClickListener(View.OnClickListener listener) {
		cancelButton.setOnClickListener(listener);
	}
}
