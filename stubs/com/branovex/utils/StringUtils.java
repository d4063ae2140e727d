// Stand-in for the player SDK's string utility.
package com.branovex.utils;

import java.util.Locale;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Seconds as h:mm:ss.
     */
    public static String stringForTime(long seconds) {
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
