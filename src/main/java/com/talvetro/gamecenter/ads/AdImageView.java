package com.talvetro.gamecenter.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Image of a positioned ad, moved x, y px from its anchor (the ad's adMatrix) and kept interval
 * px (its adInterval) from every edge.
 */
final class AdImageView extends ImageView {

	AdImageView(Context context) {
		super(context);
	}

	final void setAdImage(Bitmap bitmap, int x, int y, int interval) {
		setImageBitmap(bitmap);
		setPadding(interval + Math.max(x, 0), interval + Math.max(y, 0),
				interval + Math.max(-x, 0), interval + Math.max(-y, 0));
	}
}
