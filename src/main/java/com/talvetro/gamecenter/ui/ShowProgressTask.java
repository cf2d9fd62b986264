package com.talvetro.gamecenter.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Shows the activity's progress layout when run, creating it over the whole screen the first
 * time; HideViewRunnable hides it again.
 */
final class ShowProgressTask implements Runnable {

    private AgencyActivity activity;

    ShowProgressTask(AgencyActivity agencyActivity) {
        activity = agencyActivity;
    }

    @Override
    public final void run() {
        if (activity.progressLayout == null) {
            activity.progressLayout = new RelativeLayout(activity);
            // Being clickable, the layout takes the taps meant for the views beneath.
            activity.progressLayout.setClickable(true);
            activity.progressLayout.setBackgroundColor(0x99000000);
            RelativeLayout.LayoutParams pbLP = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            pbLP.addRule(RelativeLayout.CENTER_IN_PARENT);
            activity.progressLayout.addView(new ProgressBar(activity), pbLP);
            activity.rootLayout.addView(activity.progressLayout, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        activity.progressLayout.bringToFront();
        activity.progressLayout.setVisibility(View.VISIBLE);
    }
}
