package com.talvetro.lib.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The encoding of the stored values (offline database, stored credentials): the UTF-8 bytes XORed
 * with a fixed key, then Base64. The same text always gives the same code, so stored values are
 * looked up by their code.
 */
public final class StringCipher {
    private static final StringCipher INSTANCE = new StringCipher();
    private static final byte[] KEY = "talvetro.gamecenter.store".getBytes(StandardCharsets.UTF_8);

    private StringCipher() {
    }

    public static StringCipher getInstance() {
        return INSTANCE;
    }

    public String encrypt(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(xor(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public String decrypt(String code) {
        if (code == null) {
            return null;
        }
        return new String(xor(Base64.decode(code, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    private static byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }
}
