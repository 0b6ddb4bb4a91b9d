package me.teldedor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.LongFunction;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class FastDateFormatTest {

    private static void same(String pattern, LongFunction<String> format, long time) {
        assertEquals(pattern + " of " + time, new SimpleDateFormat(pattern).format(new Date(time)), format.apply(time));
    }

    @Test
    public void everyPatternAgreesWithSimpleDateFormatInsideAndOutsideThePool() {
        long now = System.currentTimeMillis();
        // the pool holds the days from 360 days ago on, for 1000 days
        long[] times = {now, now - TimeUnit.DAYS.toMillis(359), now - TimeUnit.DAYS.toMillis(2000),
                now + TimeUnit.DAYS.toMillis(700), 1483200000007L};
        for (long time : times) {
            same("yyyy", FastDateFormat::yyyy, time);
            same("yyyyMM", FastDateFormat::yyyyMM, time);
            same("yyyyMMdd", FastDateFormat::yyyyMMdd, time);
            same("yyyyMMddHH", FastDateFormat::yyyyMMddHH, time);
            same("yyyyMMddHHmm", FastDateFormat::yyyyMMddHHmm, time);
            same("yyyyMMddHHmmss", FastDateFormat::yyyyMMddHHmmss, time);
            same("yyyyMMddHHmmssSSS", FastDateFormat::yyyyMMddHHmmssSSS, time);
            same("yyyy-MM", FastDateFormat::yyyy_MM, time);
            same("yyyy-MM-dd", FastDateFormat::yyyy_MM_dd, time);
            same("yyyy-MM-dd HH", FastDateFormat::yyyy_MM_dd_HH, time);
            same("yyyy-MM-dd HH:mm", FastDateFormat::yyyy_MM_dd_HH_mm, time);
            same("yyyy-MM-dd HH:mm:ss", FastDateFormat::yyyy_MM_dd_HH_mm_ss, time);
            same("yyyy-MM-dd HH:mm:ss,SSS", FastDateFormat::yyyy_MM_dd_HH_mm_ss_SSS, time);
        }
        assertEquals(FastDateFormat.yyyyMMdd(now), FastDateFormat.day2yyyyMMdd(TimeUtils.getDayIndex(now)));
    }
}
