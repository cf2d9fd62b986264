/*
 * Checks that StringCipher encrypts deterministically into Base64-alphabet text that decrypts
 * back, and that ScoreFormatter's output is cipher text of the score.
 */
package com.talvetro.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringCipherTest {
    private final StringCipher cipher = StringCipher.getInstance();

    @Test
    public void theSameTextAlwaysGivesTheSameTextSafeCodeAndBack() {
        String text = "player-42 \u73a9\u5bb6";
        String code = cipher.encrypt(text);
        // A second getInstance() must give the same code, so encryption may not vary from call to
        // call.
        assertEquals(code, StringCipher.getInstance().encrypt(text));
        assertNotEquals(text, code);
        assertTrue(code, code.matches("[A-Za-z0-9+/=]+"));
        assertEquals(text, cipher.decrypt(code));
        assertEquals("", cipher.decrypt(cipher.encrypt("")));
    }

    @Test
    public void aFormattedScoreReadsBackAsTheScore() {
        // 1234.5 is exact as a float, so a zero tolerance works once the decrypted text is parsed.
        assertEquals(1234.5f, Float.parseFloat(cipher.decrypt(ScoreFormatter.getInstance().format(1234.5f))), 0f);
    }
}
