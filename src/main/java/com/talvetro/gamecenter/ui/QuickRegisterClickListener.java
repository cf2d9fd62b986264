/*
 * Starts quick registration: it shows progress, generates a nickname and a password, writes them
 * into the login fields and hands them to a QuickRegisterTask on the RequestManager executor.
 */
package com.talvetro.gamecenter.ui;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.talvetro.lib.internal.RequestManager;

final class QuickRegisterClickListener implements View.OnClickListener {

    /**
     * Package-visible because QuickRegisterTask reaches the dialog as owner.dialog.
     */
    ChatroomLoginDialog dialog;
    private final EditText accountField;
    private final EditText passwordField;

    QuickRegisterClickListener(ChatroomLoginDialog dialog, EditText loginNameField,
            EditText loginPwdField) {
        this.dialog = dialog;
        accountField = loginNameField;
        passwordField = loginPwdField;
    }

    @Override
    public void onClick(View v) {
        dialog.showProgress();
        String account = ChatroomLoginDialog.generateNickname();
        String password = ChatroomLoginDialog.generatePassword();
        accountField.setText(account);
        // Plain text input type makes the generated password readable in the field instead of
        // masked.
        passwordField.setInputType(
                InputType.TYPE_CLASS_TEXT);
        passwordField.setText(password);
        // The registration request blocks, so it runs on the RequestManager executor.
        RequestManager.getExecutor().execute(new QuickRegisterTask(this, account, password));
    }
}
