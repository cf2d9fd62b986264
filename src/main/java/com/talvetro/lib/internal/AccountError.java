package com.talvetro.lib.internal;

/**
 * The failure of a request: the server's error code and message, or a local one
 * ({@link #CONNECTION_FAILED}, {@link #INVALID_RESPONSE}).
 */
public class AccountError {
    /** No answer from the server. */
    public static final String CONNECTION_FAILED = "connection_failed";
    /** An answer the parser could not read. */
    public static final String INVALID_RESPONSE = "invalid_response";

    public String code;
    public String message;

    public AccountError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
