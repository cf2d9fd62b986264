/*
 * Click handler that, when the resource asks for it, finishes the top activity and then the host
 * activity, and in every case dismisses the action afterwards, dropping any exception from the
 * dismissal.
 */
package com.talvetro.gamecenter.background;

import android.app.Activity;
import android.view.View;

import com.talvetro.gamecenter.resource.ResourceItem;
import com.talvetro.widget.dialog.base.Dismissible;

final class FinishActivityClickListener implements View.OnClickListener {
  private DGCInternal gameCenter;
  private final ResourceItem resource;
  private final Dismissible action;

  FinishActivityClickListener(DGCInternal gameCenter, ResourceItem resource, Dismissible action) {
    this.gameCenter = gameCenter;
    this.resource = resource;
    this.action = action;
  }

  @Override
  public final void onClick(View view) {
    if (resource.finishActivities) {
      gameCenter.getTopActivity().finish();
      Activity activity = gameCenter.getHostActivity();
      // The host is finished only when it exists and is not the top activity just finished, so one
      // activity is never finished twice.
      if (activity != null && activity != gameCenter.getTopActivity()) {
        activity.finish();
      }
    }
    
    try {
      action.dismiss();
    }
    catch (Exception e){
      // ignore
    }
  }
}
