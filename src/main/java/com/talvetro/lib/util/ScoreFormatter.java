package com.talvetro.lib.util;

/**
 * Writes a score as the offline database stores it: the encoded text of the float, which
 * OfflineDatabase reads back with Float.parseFloat(StringCipher.decrypt(..)).
 */
public final class ScoreFormatter {
    private static final ScoreFormatter INSTANCE = new ScoreFormatter();

    private ScoreFormatter() {
    }

    public static ScoreFormatter getInstance() {
        return INSTANCE;
    }

    public String format(float score) {
        return StringCipher.getInstance().encrypt(Float.toString(score));
    }
}
