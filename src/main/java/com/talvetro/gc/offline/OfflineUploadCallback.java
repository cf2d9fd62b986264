/*
 * Handles completion of the high-score POST. On success it marks each sent leaderboard's rows
 * posted for whoever is the current player at that moment. If there is no current player, or the
 * request fails, the rows stay pending for the next upload.
 */
package com.talvetro.gc.offline;

import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

import java.util.List;

final class OfflineUploadCallback implements Callback {
	
	final private List<String> identifiers;
	private OfflineDatabase database ;
	OfflineUploadCallback(OfflineDatabase db,List<String> list){
		identifiers = list;
	}

	@Override
	public void onSuccess(Object data) {
		if(DGC.getCurrentPlayer()==null){
			return ;
		}
		for(int i=0;i<identifiers.size();i++){
			DGCInternal internal = DGCInternal.getInstance();
			OfflineDatabase db = OfflineDatabase.getInstance(internal.getContext());
			db.markScorePosted(DGC.getCurrentPlayer().id, identifiers.get(i));
		}
	}

	@Override
	public void onFail(AccountError error) {
	}

	
}
