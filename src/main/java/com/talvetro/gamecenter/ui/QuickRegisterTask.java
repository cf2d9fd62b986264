/*
 * Runs the blocking quick-registration request off the UI thread. It posts the channel, device
 * identifier, generated nickname and password to account/register with an Authorization header,
 * then parses the response. An AccountError dismisses the progress and shows a toast; otherwise
 * the returned token and secret become DGCInternal's credentials and the account is requested with
 * QuickRegisterCallback, which finishes the flow.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.bean.RegisterResult;
import com.talvetro.gamecenter.background.DGCInternal;
import com.talvetro.lib.net.HttpResponse;
import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.AuthorizationHelper;
import com.talvetro.lib.internal.RequestManager;
import com.talvetro.lib.internal.ResponseParser;

import java.util.HashMap;

final class QuickRegisterTask implements Runnable {

    private final String nickname;
    private final String password;
    QuickRegisterClickListener owner;

    QuickRegisterTask(QuickRegisterClickListener quickRegisterClickListener, String nickname,
            String password) {
        owner = quickRegisterClickListener;
        this.nickname = nickname;
        this.password = password;
    }

    @Override
    public final void run() {
        DGCInternal _dgcInternal = DGCInternal.getInstance();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "1");
        params.put("channel_id", _dgcInternal.getChannelId());
        params.put("device_identifier", _dgcInternal.getDeviceIdentifier());
        params.put("nickname", nickname);
        params.put("password", password);
        RequestManager.RequestBuilder request = new RequestManager.RequestBuilder();
        // The same host value goes to buildUrl and setHost, and the finished url is also what
        // buildHeader receives, so the three must stay in step.
        String url = RequestManager.RequestBuilder.buildUrl("account/register", 4352);
        request.setMethod("POST");
        request.setUrl(url);
        request.setHost(4352);
        request.setParams(params);
        request.setHttpListener(_dgcInternal);
        request.setRequestHandler(_dgcInternal);
        request.setResponseHandler(_dgcInternal);
        request.addHeader("Authorization", AuthorizationHelper.buildHeader("POST", url));
        HttpResponse response = request.build().execute(RequestManager.getHttpClient());
        ResponseParser wrapper = new ResponseParser(response);
        Object result = wrapper.parse(200);
        // Any result that is not an AccountError is treated as a RegisterResult.
        if (result instanceof AccountError) {
            AccountError error = (AccountError) result;
            // This path uses the same dismiss-and-toast format as QuickRegisterCallback.onFailure,
            // so the user sees one message style whether the register step or the account step
            // fails.
            owner.dialog.runDismissTask();
            owner.dialog.showToast((new StringBuilder(String.valueOf(_dgcInternal.getString(
                    "chat_quickly_login_failed")))).append(", ").append(
                    _dgcInternal.getErrorMessage(error)).toString());
            return;
        }
        RegisterResult threadresult = (RegisterResult) result;
        _dgcInternal.setAccessToken(threadresult.token);
        _dgcInternal.setAccessSecret(threadresult.secret);
        _dgcInternal.setAuthorized(true);
        _dgcInternal.saveAccessCredentials(threadresult.token,
                threadresult.secret);
        // Arguments go in the order password then nickname, matching QuickRegisterCallback's
        // constructor.
        _dgcInternal.requestAccount(
                new QuickRegisterCallback(this, _dgcInternal, password, nickname), true,
                false);
    }
}
