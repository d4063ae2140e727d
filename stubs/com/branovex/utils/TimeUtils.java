// Stand-in for the player SDK's time utility: whole seconds.
package com.branovex.utils;

public final class TimeUtils {

    private TimeUtils() {
    }

    public static long us2s(long microseconds) {
        return microseconds / 1000000L;
    }

    public static long ms2s(long milliseconds) {
        return milliseconds / 1000L;
    }
}
