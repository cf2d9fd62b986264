/*
 * Update button. It starts an UpdateTask that downloads resource.url using the top activity, then
 * dismisses the dialog.
 */
package com.talvetro.gamecenter.background;

import android.view.View;

import com.talvetro.gamecenter.resource.ResourceItem;
import com.talvetro.widget.dialog.base.Dismissible;

final class UpdateClickListener implements View.OnClickListener {
    
    private final ResourceItem resource;
    private final Dismissible dialog;
    /**
     * Package-private because UpdateTask reaches DGCInternal through owner.internal.
     */
    DGCInternal internal;
    
    UpdateClickListener(DGCInternal internal, ResourceItem resource, Dismissible dialog) {
        this.internal = internal;
        this.resource = resource;
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View button) {
        
        UpdateTask task = new UpdateTask(this, this.internal.getTopActivity(), this.resource.url, true);
        task.start();
        
        // The download has already started, so an ignored dismiss failure cannot stop the update.
        try {
            this.dialog.dismiss();
        } catch (Exception e) {
        }
    }
}
