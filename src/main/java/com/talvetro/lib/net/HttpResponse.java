package com.talvetro.lib.net;

import com.talvetro.lib.internal.AccountError;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * The answer to one request: the HTTP status and body, or the error when no answer came.
 */
public final class HttpResponse {
    /** HTTP status, 0 when no answer came. */
    public final int status;
    public final byte[] body;
    /** The body of a 200 answer, else null. */
    public final InputStream stream;
    /** Set when no answer came. */
    public final AccountError error;

    public HttpResponse(int status, byte[] body) {
        this.status = status;
        this.body = body;
        this.stream = status == 200 ? new ByteArrayInputStream(body) : null;
        this.error = null;
    }

    public HttpResponse(AccountError error) {
        this.status = 0;
        this.body = new byte[0];
        this.stream = null;
        this.error = error;
    }
}
