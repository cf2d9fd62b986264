/*
 * Reads the sign-in credentials of ids 200 and 202 into a RegisterResult.
 */
package com.talvetro.lib.parser;

import com.talvetro.gamecenter.bean.RegisterResult;

import org.json.JSONObject;

/** Ids 200 and 202: the credentials of a sign-in, {"token", "secret"}. */
final class CredentialsParser implements ParserFactory.Reader {
    @Override
    public Object read(String text) throws Exception {
        JSONObject json = new JSONObject(text);
        RegisterResult result = new RegisterResult();
        // Both keys are required; a missing token or secret throws instead of leaving a null
        // credential.
        result.token = json.getString("token");
        result.secret = json.getString("secret");
        return result;
    }
}
