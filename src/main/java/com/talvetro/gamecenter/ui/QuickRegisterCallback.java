/*
 * Last step of quick registration, reached after QuickRegisterTask has stored the new credentials
 * and requested the account. On success it saves the encrypted generated password and the nickname
 * as stored values, records the player as the last login in OfflineDatabase, and passes the result
 * with a login map to onPlayerLoaded. On failure it calls runDismissTask and shows a
 * quick-login-failed toast with the error message.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.resource.AccountResult;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.gc.offline.OfflineDatabase;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.LibraryImpl;

import java.util.HashMap;

final class QuickRegisterCallback implements LibraryImpl.AccountListener {

    private final DGCInternal dgcInternal;
    private final String password;
    private final String account;
    private QuickRegisterTask owner;

    /**
     * Argument order is password, then account.
     */
    QuickRegisterCallback(QuickRegisterTask quickRegisterTask,
            DGCInternal dgcInternal, String password, String account) {
        owner = quickRegisterTask;
        this.dgcInternal = dgcInternal;
        this.password = password;
        this.account = account;
    }

    @Override
    public final void onFailure(AccountError error) {
        owner.owner.dialog.runDismissTask();
        // The toast text is the localized failure string, a comma and a space, then the error
        // message from getErrorMessage.
        owner.owner.dialog
                .showToast((new StringBuilder(String.valueOf(dgcInternal.getString(
                        "chat_quickly_login_failed")))).append(", ").append(
                        dgcInternal.getErrorMessage(error)).toString());
    }

    @Override
    public final void onSuccess(AccountResult accountresult) {
        // The password is stored encrypted; OpenIdLoginCallback decrypts it before comparing it with
        // the login password.
        String savedPwd = dgcInternal.getCipher().encrypt(password);
        dgcInternal.putStoredValue(
                "automatically_generated_user_pwd",
                savedPwd);
        // The stored nickname is taken from the returned player record rather than from the
        // generated account string.
        dgcInternal.putStoredValue(
                "automatically_generated_user_nickname",
                accountresult.player.nickname);
        Player player = accountresult.player;
        OfflineDatabase db = OfflineDatabase.getInstance(dgcInternal.getContext());
        // This makes the new nickname the last login, which AccountLoginClickListener compares against
        // for the masked-password shortcut.
        db.saveLastLogin(player.id, player.nickname);
        HashMap loginParams = new HashMap();
        // login_password carries the plain generated password, while only the encrypted copy goes
        // into the stored values.
        loginParams.put("login_account", account);
        loginParams.put("login_password", password);
        owner.owner.dialog.onPlayerLoaded(accountresult, loginParams);
    }
}
