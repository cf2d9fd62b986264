package com.talvetro.lib.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talvetro.lib.net.HttpResponse;
import com.talvetro.lib.parser.ParserFactory;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Turns an answer into its result, or an AccountError.
 *
 * The game-centre server's JSON, one shape for every route (the server stand-in writes the same):
 * <ul>
 * <li>success: HTTP 200, body {"data": DATA}, where DATA is the route's result (object, array,
 * string or null). parse(id) hands the JSON text of DATA to ParserFactory.create(id, text).parse();
 * a negative id gives the text itself.</li>
 * <li>failure: HTTP 4xx/5xx, body {"error": {"code": "CODE", "message": "TEXT"}}, which becomes
 * AccountError(code, message). A refused signature is 401 with code "invalid_signature"; a missing or
 * unknown session is 401 with code "invalid_session".</li>
 * </ul>
 * No answer gives AccountError.CONNECTION_FAILED; an answer that cannot be read,
 * AccountError.INVALID_RESPONSE.
 */
public final class ResponseParser {
    private final HttpResponse response;

    public ResponseParser(HttpResponse response) {
        this.response = response;
    }

    /** The answer read as an image: a Bitmap, or an AccountError. */
    public Object parse() {
        if (response.error != null) {
            return response.error;
        }
        if (response.status != 200) {
            return httpError();
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(response.body, 0, response.body.length);
        return bitmap != null ? bitmap : new AccountError(AccountError.INVALID_RESPONSE, "not an image");
    }

    /** The answer's data read by the parser of the id: its result, or an AccountError. */
    public Object parse(int parserId) {
        if (response.error != null) {
            return response.error;
        }
        JSONObject json;
        try {
            json = new JSONObject(new String(response.body, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return response.status != 200 ? httpError()
                    : new AccountError(AccountError.INVALID_RESPONSE, String.valueOf(e));
        }
        JSONObject error = json.optJSONObject("error");
        if (error != null) {
            return new AccountError(error.optString("code"), error.optString("message"));
        }
        if (response.status != 200) {
            return httpError();
        }
        Object data = json.opt("data");
        String text = data == null || data == JSONObject.NULL ? null : data.toString();
        if (parserId < 0) {
            return text;
        }
        try {
            return ParserFactory.create(parserId, text).parse();
        } catch (Exception e) {
            return new AccountError(AccountError.INVALID_RESPONSE, String.valueOf(e));
        }
    }

    private AccountError httpError() {
        return new AccountError("http_" + response.status, "HTTP " + response.status);
    }
}
