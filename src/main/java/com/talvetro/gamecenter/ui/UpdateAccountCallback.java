package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.gamecenter.background.UnlockAchievementCallback;
import com.talvetro.gc.offline.OfflineDatabase;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

final class UpdateAccountCallback implements Callback {

	@Override
	public void onSuccess(Object arg) {
		listener.dialog.showToast("更新帐户成功");
		// A current player is required here; if it is null, the call throws after the success
		// toast and before any state changes.
		Player player = sdk.getCurrentPlayer();
		player.nickname = nickname;
		player.hasPassword = true;
		String userId = player.id;
		OfflineDatabase db = OfflineDatabase.getInstance(sdk.getContext());
		db.saveLastLogin(userId, nickname);
		sdk.removeStoredValue("automatically_generated_user_nickname");
		sdk.removeStoredValue("automatically_generated_user_pwd");
		UnlockAchievementCallback.loginWithOpenId(userId, listener.dialog.account,
				new AccountRefreshCallback(this, sdk));
	}

	@Override
	public void onFail(AccountError error) {
		listener.dialog.runDismissTask();
		listener.dialog.showToast("更新帐户信息失败, "
				+ sdk.getErrorMessage(error));
	}

	final SaveAccountClickListener listener;
	private final DGCInternal sdk;
	private final String nickname;

	UpdateAccountCallback(SaveAccountClickListener listener,
			DGCInternal sdk, String name) {
		this.listener = listener;
		this.sdk = sdk;
		this.nickname = name;
	}
}
