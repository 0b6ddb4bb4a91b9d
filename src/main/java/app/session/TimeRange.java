/*
 * Represents a start/end pair in epoch milliseconds with a cached duration. It serializes
 * compactly as the start's offset from the fixed base plus the duration. The constructor and both
 * setters recompute duration as end minus start. Ordering is by start, then by end.
 */
package app.session;

import app.stats.Row;

import com.talvora.buffer.ByteArrayReader;
import com.talvora.buffer.ByteArrayWriter;
import com.talvora.buffer.Deserializer;
import com.talvora.buffer.Serializer;
import com.talvora.buffer.VarInts;

import java.io.Serializable;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import me.teldedor.base.enums.DayType;
import me.teldedor.utils.FastDateFormat;

/**
 * Time interval
 */
public class TimeRange implements Row, Deserializer, Serializer, Serializable, Comparable  {
    final static long base = 1483200000000L; // 2017-01-01 00:00 UTC+8
    long start;
    long end;
    long duration;

    public final static String[] labels = new String[]{"Start Time", "End Time", "Day Type"};

    /**
     * Formats in the JVM's default time zone, so toString output depends on where it runs.
     */
    static final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss SSS").withZone(ZoneId.systemDefault());

    public TimeRange(long start, long end) {
        this.start = start;
        this.end = end;
        this.duration = end - start;
    }

    public TimeRange() {}

    @Override
    public String[] toRow() {
        return new String[]{ FastDateFormat.yyyy_MM_dd_HH_mm_ss(start),
                FastDateFormat.yyyy_MM_dd_HH_mm_ss(end),
                DayType.valueOf(start).name()};
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public void setStart(long start) {
        this.start = start;
        this.duration = end - start;
    }

    public void setEnd(long end) {
        this.end = end;
        this.duration = end - start;
    }

    @Override
    public Object read(ByteArrayReader reader) {
        return readFrom(reader);
    }

    /**
     * Builds and returns a new TimeRange and leaves the receiver untouched, so callers must use
     * the returned object.
     */
    public TimeRange readFrom(ByteArrayReader reader) {
        long startOffset = VarInts.readZigZagLong(reader);
        long diff = VarInts.readZigZagLong(reader);
        // For example, offset 1000 and diff 500 give start = base + 1000 and end = base + 1500.
        return new TimeRange(base + startOffset, base + startOffset + diff);
    }

    public void write(ByteArrayWriter writer) {
        // A start earlier than base gives a negative offset, which the zigzag encoding still
        // writes compactly.
        VarInts.writeZigZagLong(start - base, writer);
        VarInts.writeZigZagLong(duration, writer);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Time{");
        sb.append("diff=").append(duration);
        sb.append(", start=").append(dateFormat.format(Instant.ofEpochMilli(start)));
        sb.append(", end=").append(dateFormat.format(Instant.ofEpochMilli(end)));
        sb.append('}');
        return sb.toString();
    }

    /**
     * Compares start first and end only on a tie: (10,20) sorts before (10,30), and both sort
     * before (11,15).
     */
    public int compareWith(TimeRange that) {
        int startResult = Long.compare(this.start, that.start);
        if (startResult == 0) {
            return Long.compare(this.end, that.end);
        }
        return startResult;
    }

    @Override
    public int compareTo(Object o) {
        // Any argument that is not a TimeRange throws ClassCastException.
        return compareWith((TimeRange) o);
    }

}
