/*
 * Handles the account login button of ChatroomLoginDialog: it trims both fields, refuses blank
 * input with a toast, shows progress, then picks a network or a stored-session login. A new name
 * or any typed password sends a LoginRequest answered by ExtLoginCallback, while the last saved
 * nickname paired with the mask goes through loginDirectly and LoginResultCallback. Both paths
 * reach the dialog again through the dialog field.
 */
package com.talvetro.gamecenter.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.gc.offline.OfflineDatabase;
import com.talvetro.lib.request.LoginRequest;

final class AccountLoginClickListener implements View.OnClickListener {

    private final EditText accountField;
    private final EditText passwordField;
    ChatroomLoginDialog dialog;

    AccountLoginClickListener(ChatroomLoginDialog dialog, EditText loginNameField,
            EditText loginPwdField) {
        this.dialog = dialog;
        accountField = loginNameField;
        passwordField = loginPwdField;
    }

    @Override
    public void onClick(View v) {
        DGCInternal _dgcInternal = dialog.sdk;
        // Trimming makes a password of only spaces count as empty, and leading or trailing spaces
        // are not sent with the request.
        String loginName = accountField.getText().toString().trim();
        String loginPwd = passwordField.getText().toString().trim();
        if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(loginPwd)) {
            dialog.showToast(_dgcInternal.getString("chat_login_failed_empty"));
            return;
        }
        dialog.showProgress();
        OfflineDatabase db = OfflineDatabase.getInstance(_dgcInternal.getContext());
        String lastName = db.getLastNickname();
        // the last account with the masked password logs in without a new request
        if (!loginName.equals(lastName) || !loginPwd.equals("******")) {
            LoginRequest request = new LoginRequest(0);
            request.addParam(
                    "login_name", loginName);
            request.addParam("login_password", loginPwd);
            request.setCallback(new ExtLoginCallback(this, _dgcInternal, loginName, loginPwd));
            request.send();
            return;
        } else {
            _dgcInternal.loginDirectly(new LoginResultCallback(this, loginName,
                    loginPwd));
            return;
        }
    }
}
