/*
 * Holds one user's events keyed by TimeRange in a concurrent sorted map and encodes them with
 * zig-zag varints. write and readFrom share one layout: version, uid, prefix string,
 * historyBaseLen plus the entry count, then each TimeRange followed by its Event. addEntry limits
 * the map to AppConstants.maxEventSizePerHour entries unless unlimited() was called first.
 * Deserializer callers reach readFrom through read.
 */
package app.session;

import app.core.AppConstants;

import com.google.common.collect.Lists;
import com.talvora.buffer.ByteArrayReader;
import com.talvora.buffer.ByteArrayWriter;
import com.talvora.buffer.Deserializer;
import com.talvora.buffer.Serializer;
import com.talvora.buffer.StringCodec2;
import com.talvora.buffer.VarInts;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.function.BiConsumer;

import me.teldedor.uid.UidConfig;
import me.teldedor.utils.ArrayUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionCache implements Deserializer, Serializer, Serializable {
    private static final Logger log = LoggerFactory.getLogger(SessionCache.class);
    protected int version = 1;
    protected int uid;
    protected String prefix = "";
    /**
     * Iterated in key order by collectFor, write and toString; putting a key equal to an existing
     * one replaces that event.
     */
    private Map<TimeRange, Event> entries = new ConcurrentSkipListMap<>();
    private boolean unlimited = false;

    public SessionCache() {
    }

    public SessionCache unlimited() {
        this.unlimited = true;
        return this;
    }

    public SessionCache(int uid) {
        this.uid = uid;
    }

    public SessionCache(String key) {
        this.uid = UidConfig.uid(key);
    }

    /**
     * Stores a prefix only when the key is longer than maxPrefixLength, truncating it to exactly
     * that length. Null or shorter keys leave the current prefix unchanged and log a warning.
     */
    public void setPrefix(String key) {
        if (key != null && key.length() > AppConstants.maxPrefixLength) {
            this.prefix = key.substring(0, AppConstants.maxPrefixLength);
        } else {
            log.warn("invalid uid : {}", key);
        }
    }

    /**
     * One row per entry in key order: the given key followed by the columns of the event's toRow.
     */
    public List<String[]> collectFor(String key) {
        final List<String[]> list = Lists.newArrayList();
        entries.forEach((t, e) -> {
            list.add(ArrayUtils.addAll(new String[]{key}, e.toRow()));
        });
        return list;
    }

    public void addEntry(TimeRange time, Event event) {
        // The size test comes before put, so once the cap is reached even a replacement of an
        // existing key is refused.
        if (entries.size() < AppConstants.maxEventSizePerHour || this.unlimited) entries.put(time, event);
    }

    public void addEntry(Event event) {
        if (entries.size() < AppConstants.maxEventSizePerHour || this.unlimited) entries.put(event.time, event);
    }

    /**
     * Copies entries without the size cap that addEntry applies.
     */
    public void addAll(Map<TimeRange, Event> entries) {
        this.entries.putAll(entries);
    }

    public void clear() {
        entries.clear();
    }

    public Map<TimeRange, Event> getEntries() {
        return entries;
    }

    public void setEntries(Map<TimeRange, Event> entries) {
        this.entries = entries;
    }

    public int getUid() {
        return uid;
    }

    public SessionCache readFrom(ByteArrayReader buffer) {
        // Each varint is read as a long and narrowed to int by the cast.
        version = (int) VarInts.readZigZagLong(buffer);
        uid = (int) VarInts.readZigZagLong(buffer);
        prefix = StringCodec2.readString(buffer);
        // The stored count is offset by historyBaseLen, so three entries were written as
        // historyBaseLen + 3. Every entry is still decoded, which keeps the buffer position right,
        // but addEntry drops those beyond the cap.
        long size = VarInts.readZigZagLong(buffer) - AppConstants.historyBaseLen;
        for (int i = 0; i < size; i++) {
            TimeRange time = new TimeRange().readFrom(buffer);
            addEntry(time, new Event().readFrom(buffer));
        }
        return this;
    }

    @Override
    public void write(ByteArrayWriter buffer) {
        VarInts.writeZigZagLong(version, buffer);
        VarInts.writeZigZagLong(uid, buffer);
        StringCodec2.writeString(this.prefix, buffer);
        // A null or empty map writes just the base length, which readFrom turns into a zero-length
        // loop.
        if (entries == null || entries.size() == 0) {
            VarInts.writeZigZagLong(AppConstants.historyBaseLen, buffer);
        } else {
            VarInts.writeZigZagLong(AppConstants.historyBaseLen + entries.size(), buffer);
            entries.forEach((time, event) -> {
                time.write(buffer);
                event.write(buffer);
            });
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        builder.append("uid : ").append(uid);
        builder.append(" prefix : ").append(prefix).append("\n");
        entries.forEach((r, e) -> {
            // Prints the time stored in the event itself, not the map key.
            TimeRange t = e.time;
            builder.append("time[").append(format.format(new Date(t.start))).append("--").append(format.format(new Date(t.end))).append("]");
            builder.append(e);
            builder.append("\n");
        });
        return builder.toString();
    }

    @Override
    public Object read(ByteArrayReader buffer) {
        return readFrom(buffer);
    }
}
