/*
 * Turns each escape made of a backslash, the letter u and four hex digits into the character it
 * codes, copying every other character unchanged in one left-to-right pass.
 */
package com.talvetro.lib.util;

/** Text helpers. */
public final class StringUtil {
    private StringUtil() {
    }

    /** Replaces each \\uXXXX escape with its character; anything else stays as it is. */
    public static String unescapeUnicode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            // The escape is taken only when at least six characters remain from i, so isHex never
            // reads past the end; a trailing backslash with fewer than four digits after the u is
            // copied as it stands.
            if (c == '\\' && i + 5 < text.length() && text.charAt(i + 1) == 'u' && isHex(text, i + 2)) {
                sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    private static boolean isHex(String text, int from) {
        for (int i = from; i < from + 4; i++) {
            if (Character.digit(text.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}
