package com.talvetro.lib.request;

import com.talvetro.lib.internal.AccountError;
import com.talvetro.lib.internal.RequestManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Name and password login (POST account/login): the server answers with the access token and
 * secret of a new session.
 */
public final class LoginRequest {
    /** The credentials reply, the same as account/register's. */
    static final int PARSER_CREDENTIALS = 200;

    public interface Callback {
        void onSuccess(String token, String secret);

        void onFailure(AccountError error);
    }

    private final int type;
    private final Map<String, String> params = new HashMap<String, String>();
    private Callback callback;

    /** @param type the login type the server is told; 0 is the game centre's own account */
    public LoginRequest(int type) {
        this.type = type;
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Sends the request; the answer reaches the callback on the main thread. */
    public void send() {
        params.put("type", String.valueOf(type));
        RequestManager.request("POST", "account/login", params, 4352, PARSER_CREDENTIALS,
                new CredentialsCallback(callback));
    }
}
