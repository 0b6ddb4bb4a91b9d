/*
 * Formats epoch-millisecond times as digit strings in fixed layouts, from yyyy up to yyyy-MM-dd
 * HH:mm:ss,SSS. A static block fills a pool of 1000 consecutive local calendar days, as yyyyMMdd
 * chars and Strings, starting 360 days before class load. It also records the TimeUtils day index
 * of the first pooled day. Each formatter subtracts that start from the time's day index. Inside
 * the pool it copies the cached date chars and appends hour, minute, second and millisecond digits
 * taken from TimeUtils; outside it falls back to a DateTimeFormatter in the system zone. The pools
 * are written only during class initialization.
 */
package me.teldedor.utils;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;

public class FastDateFormat {

    // precomputed yyyyMMdd characters for 1000 consecutive days
    private static final char[][] DAY_POOL = new char[1000][];

    /**
     * Holds the same days as Strings, so yyyyMMdd and day2yyyyMMdd can return a cached instance
     * without allocating.
     */
    private static final String[] DAY_STRING_POOL = new String[1000];

    /**
     * Day index of pool slot 0. Slot i holds day DAY_START + i, so a time's slot is its day index
     * minus this value.
     */
    private static final int DAY_START;

    static {
        // Calendar.getInstance uses the default time zone, so the pooled dates are local calendar
        // dates. The current time of day is kept as days are added.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.DAY_OF_MONTH, -360); // 360天前本地时间的那个时候
        // Read from the same Calendar before the loop advances it, so slot 0 is exactly this day.
        DAY_START = TimeUtils.getDayIndex(cal.getTimeInMillis());
        // After stepping back 360 days, the 1000 slots reach about 639 days past class load. Times
        // later than that take the fallback paths.
        for (int i = 0; i < 1000; i++) {
            long year = cal.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so January (0) becomes 1.
            long month = cal.get(Calendar.MONTH) + 1;
            long day = cal.get(Calendar.DAY_OF_MONTH);
            char[] ymd = DAY_POOL[i] = new char[8];
            // Adding 0x30, the code of '0', turns each decimal digit into its character; for 2024
            // the four steps give 2, 0, 2 and 4. Only four-digit years fit these slots.
            ymd[0] = (char) ((year / 1000) + 0x30L);
            ymd[1] = (char) ((year / 100 % 10) + 0x30L);
            ymd[2] = (char) ((year / 10 % 10) + 0X30L);
            ymd[3] = (char) (year % 10 + 0x30L);

            // Month and day are always two digits with a leading zero, e.g. March 5 gives 03 and
            // 05.
            ymd[4] = (char) ((month / 10 + 0X30L));
            ymd[5] = (char) ((month % 10 + 0X30L));

            ymd[6] = (char) ((day / 10 + 0X30L));
            ymd[7] = (char) ((day % 10 + 0X30L));
            DAY_STRING_POOL[i] = new String(ymd);
            // add rolls over month and year ends, so consecutive slots hold consecutive calendar
            // days.
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        format = new SimpleDateFormat("");
    }

    public static String yyyy(long timeMillis) {
        // This in-pool test is repeated in every formatter below. Days before the pool give
        // negative indices and days after it give 1000 or more. Both go to the fallback, which
        // builds a new DateTimeFormatter on each call and uses the system default zone.
        int dayIndex = TimeUtils.getDayIndex(timeMillis) - DAY_START;
        if (dayIndex >= 0 && dayIndex < 1000) {
            // The first four pooled chars are the year.
            return new String(DAY_POOL[dayIndex], 0, 4);
        } else {
            return DateTimeFormatter.ofPattern("yyyy").withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(timeMillis));
        }
    }


    public static String yyyyMM(long timeMillis) {
        int dayIndex = TimeUtils.getDayIndex(timeMillis) - DAY_START;
        if (dayIndex >= 0 && dayIndex < 1000) {
            return new String(DAY_POOL[dayIndex], 0, 6);
        } else {
            return DateTimeFormatter.ofPattern("yyyyMM").withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(timeMillis));
        }
    }

    public static String yyyyMMdd(long timeMillis) {
        int dayIndex = TimeUtils.getDayIndex(timeMillis) - DAY_START;
        if (dayIndex >= 0 && dayIndex < 1000) {
            return DAY_STRING_POOL[dayIndex];
        } else {
            return DateTimeFormatter.ofPattern("yyyyMMdd").withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(timeMillis));
        }
    }

    public static String yyyyMMddHH(long timeMillis) {
        int dayIndex = TimeUtils.getDayIndex(timeMillis) - DAY_START;
        if (dayIndex >= 0 && dayIndex < 1000) {
            char[] src = DAY_POOL[dayIndex];
            // The eight date chars are copied into a fresh buffer, so the shared pool entry is
            // never written.
            char[] ret = new char[10];
            System.arraycopy(src, 0, ret, 0, 8);
            // The hour is written as two digits, e.g. 9 gives 09.
            int hour = TimeUtils.getHourOfDay(timeMillis);
            ret[8] = (char) (hour / 10 + 0X30);
            ret[9] = (char) (hour % 10 + 0X30);
            return new String(ret);
        } else {
            return DateTimeFormatter.ofPattern("yyyyMMddHH").withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(timeMillis));
        }
    }

    public static String yyyyMMddHHmm(long timeMillis) {
        int dayIndex = TimeUtils.getDayIndex(timeMillis) - DAY_START;
        if (dayIndex >= 0 && dayIndex < 1000) {
            char[] src = DAY_POOL[dayIndex];
            char[] ret = new char[12];
            System.arraycopy(src, 0, ret, 0, 8);
            int hour = TimeUtils.getHourOfDay(timeMillis);
            ret[8] = (char) (hour / 10 + 0X30);
            ret[9] = (char) (hour % 10 + 0X30);
            // The modulo keeps only the minute within the hour, e.g. a count of 875 gives 35.
            // Seconds below use the same step.
            int minute = (TimeUtils.getMinuteOfDay(timeMillis) % 60);
            ret[10] = (char) (minute / 10 + 0X30);
            ret[11] = (char) (minute % 10 + 0X30);
            return new String(ret);
        } else {
            return DateTimeFormatter.ofPattern("yyyyMMddHHmm").withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(timeMillis));
        }
    }

    public static String yyyyMMddHHmmss(long timeMillis) {
        int dayIndex = TimeUtils.getDayIndex(timeMillis) - DAY_START;
        if (dayIndex >= 0 && dayIndex < 1000) {
            char[] src = DAY_POOL[dayIndex];
            char[] ret = new char[14];
            System.arraycopy(src, 0, ret, 0, 8);
            int hour = TimeUtils.getHourOfDay(timeMillis);
            ret[8] = (char) (hour / 10 + 0X30);
            ret[9] = (char) (hour % 10 + 0X30);
            int minute = (TimeUtils.getMinuteOfDay(timeMillis) % 60);
            ret[10] = (char) (minute / 10 + 0X30);
            ret[11] = (char) (minute % 10 + 0X30);
            int second = (TimeUtils.getSecondOfDay(timeMillis) % 60);
            ret[12] = (char) (second / 10 + 0X30);
            ret[13] = (char) (second % 10 + 0X30);
            return new String(ret);
        } else {
            return DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(timeMillis));
        }
    }

    public static String yyyyMMddHHmmssSSS(long timeMillis) {
        int dayIndex = TimeUtils.getDayIndex(timeMillis) - DAY_START;
        if (dayIndex >= 0 && dayIndex < 1000) {
            char[] src = DAY_POOL[dayIndex];
            char[] ret = new char[17];
            System.arraycopy(src, 0, ret, 0, 8);
            int hour = TimeUtils.getHourOfDay(timeMillis);
            ret[8] = (char) (hour / 10 + 0X30);
            ret[9] = (char) (hour % 10 + 0X30);
            int minute = (TimeUtils.getMinuteOfDay(timeMillis) % 60);
            ret[10] = (char) (minute / 10 + 0X30);
            ret[11] = (char) (minute % 10 + 0X30);
            int second = (TimeUtils.getSecondOfDay(timeMillis) % 60);
            ret[12] = (char) (second / 10 + 0X30);
            ret[13] = (char) (second % 10 + 0X30);
            // The remainder is written as three digits, e.g. 1700000000045 gives 045, so the
            // leading zero is kept.
            int millis = (int) (timeMillis % 1000);
            ret[14] = (char) (millis / 100 + 0X30);
            ret[15] = (char) (millis / 10 % 10 + 0X30);
            ret[16] = (char) (millis % 10 + 0X30);
            return new String(ret);
        } else {
            return DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS").withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(timeMillis));
        }
    }

    public static String yyyy_MM(long timeMillis) {
        int dayIndex = TimeUtils.getDayIndex(timeMillis) - DAY_START;
        if (dayIndex >= 0 && dayIndex < 1000) {
            char[] src = DAY_POOL[dayIndex];
            char[] ret = new char[7];
            // The dashed layouts take slices of the pooled chars (year at 0–3, month at 4–5, day
            // at 6–7) and insert separators between them.
            System.arraycopy(src, 0, ret, 0, 4);
            ret[4] = '-';
            System.arraycopy(src, 4, ret, 5, 2);
            return new String(ret);
        } else {
            return DateTimeFormatter.ofPattern("yyyy-MM").withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(timeMillis));
        }
    }

    public static String yyyy_MM_dd(long timeMillis) {
        int dayIndex = TimeUtils.getDayIndex(timeMillis) - DAY_START;
        if (dayIndex >= 0 && dayIndex < 1000) {
            char[] src = DAY_POOL[dayIndex];
            char[] ret = new char[10];
            System.arraycopy(src, 0, ret, 0, 4);
            ret[4] = '-';
            System.arraycopy(src, 4, ret, 5, 2);
            ret[7] = '-';
            System.arraycopy(src, 6, ret, 8, 2);
            return new String(ret);
        } else {
            return DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(timeMillis));
        }
    }

    public static String yyyy_MM_dd_HH(long timeMillis) {
        int dayIndex = TimeUtils.getDayIndex(timeMillis) - DAY_START;
        if (dayIndex >= 0 && dayIndex < 1000) {
            char[] src = DAY_POOL[dayIndex];
            char[] ret = new char[13];
            System.arraycopy(src, 0, ret, 0, 4);
            ret[4] = '-';
            System.arraycopy(src, 4, ret, 5, 2);
            ret[7] = '-';
            System.arraycopy(src, 6, ret, 8, 2);
            // A space separates the date from the hour, matching the fallback pattern.
            ret[10] = ' ';
            int hour = TimeUtils.getHourOfDay(timeMillis);
            ret[11] = (char) (hour / 10 + 0X30);
            ret[12] = (char) (hour % 10 + 0X30);
            return new String(ret);
        } else {
            return DateTimeFormatter.ofPattern("yyyy-MM-dd HH").withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(timeMillis));
        }
    }

    public static String yyyy_MM_dd_HH_mm(long timeMillis) {
        int dayIndex = TimeUtils.getDayIndex(timeMillis) - DAY_START;
        if (dayIndex >= 0 && dayIndex < 1000) {
            char[] src = DAY_POOL[dayIndex];
            char[] ret = new char[16];
            System.arraycopy(src, 0, ret, 0, 4);
            ret[4] = '-';
            System.arraycopy(src, 4, ret, 5, 2);
            ret[7] = '-';
            System.arraycopy(src, 6, ret, 8, 2);
            ret[10] = ' ';
            int hour = TimeUtils.getHourOfDay(timeMillis);
            ret[11] = (char) (hour / 10 + 0X30);
            ret[12] = (char) (hour % 10 + 0X30);
            ret[13] = ':';
            int minute = (TimeUtils.getMinuteOfDay(timeMillis) % 60);
            ret[14] = (char) (minute / 10 + 0X30);
            ret[15] = (char) (minute % 10 + 0X30);
            return new String(ret);
        } else {
            return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(timeMillis));
        }
    }

    public static String yyyy_MM_dd_HH_mm_ss(long timeMillis) {
        int dayIndex = TimeUtils.getDayIndex(timeMillis) - DAY_START;
        if (dayIndex >= 0 && dayIndex < 1000) {
            char[] src = DAY_POOL[dayIndex];
            char[] ret = new char[19];
            System.arraycopy(src, 0, ret, 0, 4);
            ret[4] = '-';
            System.arraycopy(src, 4, ret, 5, 2);
            ret[7] = '-';
            System.arraycopy(src, 6, ret, 8, 2);
            ret[10] = ' ';
            int hour = TimeUtils.getHourOfDay(timeMillis);
            ret[11] = (char) (hour / 10 + 0X30);
            ret[12] = (char) (hour % 10 + 0X30);
            ret[13] = ':';
            int minute = (TimeUtils.getMinuteOfDay(timeMillis) % 60);
            ret[14] = (char) (minute / 10 + 0X30);
            ret[15] = (char) (minute % 10 + 0X30);
            ret[16] = ':';
            int second = (TimeUtils.getSecondOfDay(timeMillis) % 60);
            ret[17] = (char) (second / 10 + 0X30);
            ret[18] = (char) (second % 10 + 0X30);
            return new String(ret);
        } else {
            return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(timeMillis));
        }
    }

    public static String yyyy_MM_dd_HH_mm_ss_SSS(long timeMillis) {
        int dayIndex = TimeUtils.getDayIndex(timeMillis) - DAY_START;
        if (dayIndex >= 0 && dayIndex < 1000) {
            char[] src = DAY_POOL[dayIndex];
            char[] ret = new char[23];
            System.arraycopy(src, 0, ret, 0, 4);
            ret[4] = '-';
            System.arraycopy(src, 4, ret, 5, 2);
            ret[7] = '-';
            System.arraycopy(src, 6, ret, 8, 2);
            ret[10] = ' ';
            int hour = TimeUtils.getHourOfDay(timeMillis);
            ret[11] = (char) (hour / 10 + 0X30);
            ret[12] = (char) (hour % 10 + 0X30);
            ret[13] = ':';
            int minute = (TimeUtils.getMinuteOfDay(timeMillis) % 60);
            ret[14] = (char) (minute / 10 + 0X30);
            ret[15] = (char) (minute % 10 + 0X30);
            ret[16] = ':';
            int second = (TimeUtils.getSecondOfDay(timeMillis) % 60);
            ret[17] = (char) (second / 10 + 0X30);
            ret[18] = (char) (second % 10 + 0X30);
            // A comma, not a dot, comes before the milliseconds, as in the fallback pattern.
            ret[19] = ',';
            int millis = (int) (timeMillis % 1000);
            ret[20] = (char) (millis / 100 + 0X30);
            ret[21] = (char) (millis / 10 % 10 + 0X30);
            ret[22] = (char) (millis % 10 + 0X30);
            return new String(ret);
        } else {
            return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss,SSS").withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(timeMillis));
        }
    }

    private static final SimpleDateFormat format;

    /**
     * Takes a day index rather than a time, and applies the same pool offset as the time-based
     * formatters.
     */
    public static String day2yyyyMMdd(int dayIndex) {
        int dd = dayIndex - DAY_START;
        if (dd >= 0 && dd < 1000) {
            return DAY_STRING_POOL[dd];
        } else {
            // Outside the pool the index is read as days since the epoch in UTC. The cast to long
            // before multiplying by 86400000 keeps the product from overflowing int, e.g. 20000
            // days is 1728000000000 ms. This fallback uses UTC, whereas the others use the system
            // zone.
            return DateTimeFormatter.ofPattern("yyyyMMdd").withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli((long) dayIndex * 86400000));
        }
    }
}
