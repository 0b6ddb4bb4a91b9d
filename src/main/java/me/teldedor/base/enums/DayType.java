package me.teldedor.base.enums;

import java.util.Calendar;

public enum DayType {
    WORKDAY,
    WEEKEND,
    ;

    public static DayType valueOf(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        int day = cal.get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) return WEEKEND;
        return WORKDAY;
    }
}
