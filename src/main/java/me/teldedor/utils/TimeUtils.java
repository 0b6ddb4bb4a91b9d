package me.teldedor.utils;

import java.util.TimeZone;

public class TimeUtils {

    private static final long MILLIS_PER_DAY = 86400000L;

    // milliseconds since the epoch, shifted into the local time zone
    private static long localMillis(long timeMillis) {
        return timeMillis + TimeZone.getDefault().getOffset(timeMillis);
    }

    public static int getDayIndex(long timeMillis) {
        return (int) Math.floorDiv(localMillis(timeMillis), MILLIS_PER_DAY);
    }

    public static int getSecondOfDay(long timeMillis) {
        return (int) (Math.floorMod(localMillis(timeMillis), MILLIS_PER_DAY) / 1000);
    }

    public static int getMinuteOfDay(long timeMillis) {
        return getSecondOfDay(timeMillis) / 60;
    }

    public static int getHourOfDay(long timeMillis) {
        return getSecondOfDay(timeMillis) / 3600;
    }
}
