package com.talvetro.lib.http;

/**
 * The session role of a request (DGCInternal): gives the access token that requests to a host with
 * the session bit carry.
 */
public interface HttpListener {
    /** The player's access token, or null when none is logged in. */
    String getAccessToken();
}
