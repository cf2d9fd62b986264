package com.talvetro.gamecenter.ui;

import android.util.Log;
import android.widget.Toast;

import com.talvetro.gamecenter.bean.AccountInfo;
import com.talvetro.gamecenter.config.AppConfig;
import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.Callback;

import java.util.HashMap;

final class OpenIdLoginCallback implements Callback {

    private final DGCInternal dgcInternal;
    private final HashMap loginParams;
    private ChatroomLoginDialog dialog;

    OpenIdLoginCallback(ChatroomLoginDialog dialog, HashMap loginParams, DGCInternal dgcInternal) {
        this.dialog = dialog;
        this.loginParams = loginParams;
        this.dgcInternal = dgcInternal;
    }

    @Override
    public void onSuccess(Object object) {
        // The dismiss task and dismiss() both run, so the loading frame is hidden and the dialog
        // is closed.
        dialog.runDismissTask();
        dialog.dismiss();
        if (AppConfig.debugEnabled)
            Log.i("ChatroomLoginDialog", "Open id & session id are got.");
        // A missing params map or key leaves the value null, and a null value counts as matching
        // in the comparison below, so it never causes removal.
        String loginName = null;
        if (loginParams != null)
            loginName = (String) loginParams.get("login_account");
        String loginPwd = null;
        if (loginParams != null)
            loginPwd = (String) loginParams.get("login_password");
        // Page 1 compares the login against the stored generated pair; every other page drops that
        // pair without comparing.
        if (dialog.page == 1) {
            String savedName = dgcInternal.getStoredValue("automatically_generated_user_nickname");
            String savedPwd = dgcInternal.getStoredValue("automatically_generated_user_pwd");
            // The stored password is kept encrypted, so it is decrypted before the plain-text
            // comparison.
            savedPwd = dgcInternal.getCipher().decrypt(savedPwd);
            // 登录用户名或密码不是自动生成的, 则删除自动生成的用户名密码
            if ((loginName != null && !loginName.equals(savedName))
                    || (loginPwd != null && !loginPwd.equals(savedPwd))) {
                dgcInternal.removeStoredValue(
                        "automatically_generated_user_nickname");
                dgcInternal.removeStoredValue(
                        "automatically_generated_user_pwd");
            }
        } else {
            dgcInternal.removeStoredValue(
                    "automatically_generated_user_nickname");
            dgcInternal.removeStoredValue("automatically_generated_user_pwd");
        }
        // The success object must be an AccountInfo, or this cast throws.
        AccountInfo result = (AccountInfo) object;
        // Without a listener the dialog still closes, but nobody learns about the login.
        if (dialog.listener != null)
            dialog.listener.onLogin(dialog.account, dgcInternal.getGame().id,
                    result.openId,
                    result.sessionId);
    }

    @Override
    public void onFail(AccountError error) {
        // Unlike success, dismiss() is not called here, so the dialog stays showing.
        dialog.runDismissTask();
        // Example text: the "chat_login_fail" string, then ", ", then the error message.
        Toast.makeText(dialog.getContext(),
                (new StringBuilder(String.valueOf(dgcInternal.getString(
                        "chat_login_fail")))).append(", ").append(dgcInternal.getErrorMessage(error))
                        .toString(), Toast.LENGTH_SHORT).show();

    }
}
