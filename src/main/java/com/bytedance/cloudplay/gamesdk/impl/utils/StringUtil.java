/*
 * Masks names and id numbers for logging by swapping all but their edge characters for asterisks.
 * The masked text keeps the input's length, and both public methods build on the private stars
 * helper.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils;

/**
 * Masks personal data for the log.
 */
public class StringUtil {

    /**
     * Keeps the first character of a name: "Zhang San" gives "Z********". Null gives "".
     */
    public static String getProtectNameStr(String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        return name.charAt(0) + stars(name.length() - 1);
    }

    /**
     * Keeps the first and last character of an id: "110101199001011234" gives "1****************4".
     * Ids of two characters or fewer are masked whole. Null gives "".
     */
    public static String getProtectIdStr(String id) {
        if (id == null || id.isEmpty()) {
            return "";
        }
        if (id.length() <= 2) {
            return stars(id.length());
        }
        // A three-character id "abc" gives "a*c".
        return id.charAt(0) + stars(id.length() - 2) + id.charAt(id.length() - 1);
    }

    /**
     * Returns count asterisks, so a count of zero or less gives an empty string.
     */
    private static String stars(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append('*');
        }
        return builder.toString();
    }
}
