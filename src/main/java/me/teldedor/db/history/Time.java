/*
 * Represents an interval in epoch milliseconds, with diff kept equal to end minus start by the
 * constructor and both setters. encode stores start as an offset from base followed by diff, and
 * decode adds base back to rebuild both ends. Instances order by start and then end, which lets
 * them serve as keys of a sorted map.
 */
package me.teldedor.db.history;

import com.bridenia.rpc.dependency.Decoder;
import com.bridenia.rpc.dependency.Encoder;
import com.bridenia.rpc.dependency.Input;
import com.bridenia.rpc.dependency.LongCodec;
import com.bridenia.rpc.dependency.Output;

import java.io.Serializable;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import me.teldedor.base.enums.DayType;
import me.teldedor.db.Flattening;
import me.teldedor.utils.FastDateFormat;

public class Time implements Encoder<Time>, Decoder<Time>, Comparable<Time>, Serializable, Flattening {
    // start times are encoded relative to this base
    static final long base = 1483200000000L;
    /**
     * diff must be refreshed whenever start or end changes, because encode writes diff and never
     * end.
     */
    long start, end, diff;

    public Time(long start, long end) {
        this.start = start;
        this.end = end;
        this.diff = end - start;
    }

    public Time() {
    }

    @Override
    public String[] flatten() {
        // The day type column is derived from start alone.
        return new String[]{
                FastDateFormat.yyyy_MM_dd_HH_mm_ss(start),
                FastDateFormat.yyyy_MM_dd_HH_mm_ss(end),
                DayType.valueOf(start).name()
        };
    }

    public static final String[] LABELS = new String[]{"Start Time", "End Time", "Day Type"};

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public void setStart(long start) {
        this.start = start;
        this.diff = end - start;
    }

    public void setEnd(long end) {
        this.end = end;
        this.diff = end - start;
    }

    @Override
    public Time decode(Input in) {
        long start = LongCodec.decode(in);
        long diff = LongCodec.decode(in);
        // Returns a new Time instead of filling this one. Example: an offset of 1000 and a diff of
        // 500 give start base+1000 and end base+1500.
        return new Time(base + start, base + start + diff);
    }

    @Override
    public void encode(Output out) {
        LongCodec.encode(start - base, out);
        LongCodec.encode(diff, out);
    }

    /**
     * Renders times in the JVM's default zone with milliseconds; used only by toString.
     */
    static final DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss SSS").withZone(ZoneId.systemDefault());

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Time{");
        sb.append("diff=").append(diff);
        sb.append(", start=").append(df.format(Instant.ofEpochMilli(start)));
        sb.append(", end=").append(df.format(Instant.ofEpochMilli(end)));
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int compareTo(Time o) {
        int ret = Long.compare(start, o.start);
        if (ret == 0)
            return Long.compare(end, o.end);
        else
            return ret;
    }
}
