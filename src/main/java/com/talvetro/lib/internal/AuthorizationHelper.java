package com.talvetro.lib.internal;

import com.talvetro.gamecenter.DGCSettings;
import com.talvetro.gamecenter.background.DGCInternal;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request with the app key and secret given at init. The header is
 * {@code DGC key="APP_KEY", signature="HEX"}, where HEX is the lower-case hex HMAC-SHA1, keyed with
 * the app secret, of {@code METHOD + " " + URL}: the method in upper case and the exact URL sent,
 * query included.
 */
public final class AuthorizationHelper {
    private AuthorizationHelper() {
    }

    public static String buildHeader(String method, String url) {
        DGCSettings settings = DGCInternal.getInstance().getSettings();
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(settings.appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] sig = mac.doFinal((method.toUpperCase() + " " + url).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : sig) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return "DGC key=\"" + settings.appKey + "\", signature=\"" + hex + "\"";
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
