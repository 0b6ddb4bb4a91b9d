/*
 * Collects the time-stamped events of one uid in a map sorted by Time, so iteration runs in
 * start-then-end order. addEvent stops accepting entries once MAX_EVENT_SIZE_PER_HOUR is reached
 * unless enableMerge was called first, while addHistory and setHistory bypass that cap. encode
 * writes version, uid, prefix, then the entry count offset by HISTORY_BASE_LEN followed by each
 * Time and Event pair. decode reads the same order and feeds entries through addEvent, so the cap
 * also applies while decoding.
 */
package me.teldedor.db.history;

import com.google.common.collect.Lists;
import com.bridenia.rpc.dependency.Decoder;
import com.bridenia.rpc.dependency.Encoder;
import com.bridenia.rpc.dependency.Input;
import com.bridenia.rpc.dependency.LongCodec;
import com.bridenia.rpc.dependency.Output;
import com.bridenia.rpc.dependency.StringCodec;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import me.teldedor.Constants;
import me.teldedor.uid.UidConfig;
import me.teldedor.utils.ArrayUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UidHistory implements Decoder<UidHistory>, Encoder<UidHistory>, Serializable {
    private static final Logger log = LoggerFactory.getLogger(UidHistory.class);
    protected int version = 1;
    protected int uid;
    protected String prefix = "";
    /**
     * Entries stay sorted by Time.compareTo, and a second event with the same start and end
     * replaces the first.
     */
    private Map<Time, Event> history = new ConcurrentSkipListMap<>();
    /**
     * When true, addEvent ignores the size cap.
     */
    private boolean merge = false;

    public UidHistory() {
    }

    public UidHistory enableMerge() {
        merge = true;
        return this;
    }


    public UidHistory(int uid) {
        this.uid = uid;
    }

    public UidHistory(String key) {
        this.uid = UidConfig.uid(key);
    }

    public void setPrefix(String key) {
        // A key is stored only when longer than MAX_PREFIX_LENGTH, cut to that length; null or
        // shorter keys leave prefix unchanged and are logged.
        if (key != null && key.length() > Constants.MAX_PREFIX_LENGTH) {
            prefix = key.substring(0, Constants.MAX_PREFIX_LENGTH);
        } else {
            log.warn("invalid uid : {}", key);
        }
    }

    public List<String[]> flatten(String key) {
        List<String[]> list = Lists.newArrayList();
        history.forEach((time, event) -> {
            // Each row is the key followed by the event's own flattened columns.
            list.add(ArrayUtils.addAll(new String[]{key}, event.flatten()));
        });
        return list;
    }

    public void addEvent(Time time, Event event) {
        // The cap is checked before put, so once the map holds the limit even an event at an
        // existing Time is dropped.
        if (history.size() < Constants.MAX_EVENT_SIZE_PER_HOUR || merge) {
            history.put(time, event);
        }

    }

    public void addEvent(Event event) {
        if (history.size() < Constants.MAX_EVENT_SIZE_PER_HOUR || merge) {
            // The event's own time serves as the map key.
            history.put(event.time, event);
        }
    }

    public void addHistory(Map<Time, Event> history) {
        this.history.putAll(history);
    }

    public void clear() {
        this.history.clear();

    }

    public Map<Time, Event> getHistory() {
        return history;
    }

    public void setHistory(Map<Time, Event> history) {
        this.history = history;
    }

    public int getUid() {
        return uid;
    }

    @Override
    public UidHistory decode(Input in) {
        version = (int) LongCodec.decode(in);
        uid = (int) LongCodec.decode(in);
        prefix = StringCodec.decode(in);
        // Subtracting the offset recovers the real entry count; a stored value of just the offset
        // gives zero and the loop does nothing.
        long size = LongCodec.decode(in) - Constants.HISTORY_BASE_LEN;
        for (int i = 0; i < size; i++) {
            Time time = new Time().decode(in);
            // Entries pass through addEvent, so a decode without enableMerge keeps at most
            // MAX_EVENT_SIZE_PER_HOUR of them.
            addEvent(time, new Event().decode(in));
        }
        return this;
    }

    @Override
    public void encode(Output out) {
        LongCodec.encode(version, out);
        LongCodec.encode(uid, out);
        StringCodec.encode(prefix, out);
        // entry count is written offset by 100000
        if (history == null || history.size() == 0) {
            // An empty or null map writes only the offset, which decode reads back as zero
            // entries.
            LongCodec.encode(Constants.HISTORY_BASE_LEN, out);
        } else {
            LongCodec.encode(Constants.HISTORY_BASE_LEN + history.size(), out);
            history.forEach((time, event) -> {
                time.encode(out);
                event.encode(out);
            });
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sb.append("uid : ").append(uid);
        sb.append(" prefix : ").append(prefix).append("\n");
        history.forEach((time, event) -> {
            // Prints the interval stored inside the event, not the map key.
            Time ts = event.time;
            sb.append("time[").append(dateFormat.format(new Date(ts.start))).append("--").append(dateFormat.format(new Date(ts.end))).append("]");
            sb.append(event);
            sb.append("\n");
        });
        return sb.toString();
    }
}
