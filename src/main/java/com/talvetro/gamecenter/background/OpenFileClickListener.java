/*
 * Click handler that asks IntentUtils to open the file at the stored path, then dismisses the
 * action, dropping any exception from the dismissal.
 */
package com.talvetro.gamecenter.background;

import android.view.View;

import com.talvetro.lib.util.IntentUtils;
import com.talvetro.widget.dialog.base.Dismissible;

import java.io.File;

final class OpenFileClickListener implements View.OnClickListener {
  private final String filePath;
  private final Dismissible action;
  private DGCInternal gameCenter;

  OpenFileClickListener(DGCInternal gameCenter, String filePath, Dismissible action) {
    this.gameCenter = gameCenter;
    this.filePath = filePath;
    this.action = action;
  }

  @Override
  public final void onClick(View view) {
    // The file is opened before dismissal, so the open still happens even if dismiss throws.
    IntentUtils.openFile(gameCenter.getContext(), new File(filePath));
    
    try {
      action.dismiss();
    }
    catch (Exception e){
      // ignore
    }
  }
}
