/*
 * Click handler that only dismisses the Dismissible it was built with; any exception from dismiss
 * is caught and dropped, so the click itself never fails.
 */
package com.talvetro.gamecenter.background;

import android.view.View;

import com.talvetro.widget.dialog.base.Dismissible;

final class ActionClickListener implements View.OnClickListener {
  private final Dismissible action;
  private DGCInternal gameCenter;

  ActionClickListener(DGCInternal gameCenter, Dismissible action) {
    this.action = action;
  }

  @Override
  public final void onClick(View view) {
    try {
      action.dismiss();
    }
    catch (Exception e){
      // ignore
    }
  }
}
