package app.session;

import app.model.ActionType;
import app.model.PlatformType;

import com.bridenia.rpc.dependency.Input;
import com.bridenia.rpc.dependency.Output;
import com.talvora.buffer.ByteArrayReader;
import com.talvora.buffer.ByteArrayWriter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import me.teldedor.db.history.Media;
import me.teldedor.db.history.Time;
import me.teldedor.db.history.UidHistory;

import org.junit.Test;

import static app.session.EventTest.UA;
import static app.session.EventTest.at;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * A user's history of each family, written as bytes and read back.
 */
public class HistoryTest {

    static final String KEY = "0a1b2c3d4e5f60718293a4b5c6d7e8f9";
    static final String IPHONE = "Mozilla/5.0 (iPhone; CPU iPhone OS 11_2_1 like Mac OS X) AppleWebKit/604.4.7";

    static SessionCache sessionCache(String target) throws Exception {
        SessionCache cache = new SessionCache(KEY);
        cache.setPrefix(KEY);
        long t = at("2026-12-05 12:00:00");
        cache.addEntry(new Event(t, t + 30_000, "203.0.113.100", "30.27", "120.15", "wifi", UA,
                PlatformType.APP, target, ActionType.CLICK, 1, "first"));
        cache.addEntry(new Event(t + 60_000, t + 60_000, "114.80.1.2", "-1", "-1", "g4", IPHONE,
                PlatformType.WEB, "com.tencent.mm", ActionType.VIEW, 3, ""));
        return cache;
    }

    static UidHistory uidHistory(String target) throws Exception {
        UidHistory history = new UidHistory(KEY);
        history.setPrefix(KEY);
        long t = at("2026-12-05 12:00:00");
        history.addEvent(new me.teldedor.db.history.Event(t, t + 30_000, "203.0.113.100", "30.27", "120.15", "wifi",
                UA, PlatformType.APP, target, ActionType.CLICK, 1, "first"));
        history.addEvent(new me.teldedor.db.history.Event(t + 60_000, t + 60_000, "114.80.1.2", "-1", "-1", "g4",
                IPHONE, PlatformType.WEB, "com.tencent.mm", ActionType.VIEW, 3, ""));
        return history;
    }

    // decimals come back at the scale they are written with: compare their values
    static List<String> values(List<String[]> rows) {
        List<String> values = new ArrayList<>();
        for (String[] row : rows) {
            for (String cell : row) {
                try {
                    values.add(new BigDecimal(cell).stripTrailingZeros().toPlainString());
                } catch (NumberFormatException e) {
                    values.add(cell);
                }
            }
        }
        return values;
    }

    static byte[] bytes(SessionCache cache) {
        ByteArrayWriter writer = new ByteArrayWriter();
        cache.write(writer);
        return writer.toByteArray();
    }

    static byte[] bytes(UidHistory history) {
        Output out = new Output();
        history.encode(out);
        return out.toByteArray();
    }

    @Test
    public void sessionCacheReadsBackWhatItWrote() throws Exception {
        SessionCache cache = sessionCache("toutiao");
        SessionCache read = new SessionCache().readFrom(new ByteArrayReader(bytes(cache)));
        assertEquals(cache.getUid(), read.getUid());
        assertEquals(2, read.getEntries().size());
        assertEquals(values(cache.collectFor(KEY)), values(read.collectFor(KEY)));
        assertEquals("toutiao", read.collectFor(KEY).get(0)[19]);
    }

    @Test
    public void uidHistoryReadsBackWhatItWrote() throws Exception {
        UidHistory history = uidHistory("toutiao");
        byte[] bytes = bytes(history);
        UidHistory read = new UidHistory().decode(new Input(bytes));
        assertEquals(history.getUid(), read.getUid());
        assertEquals(values(history.flatten(KEY)), values(read.flatten(KEY)));
        // both families write the same bytes
        assertArrayEquals(bytes(sessionCache("toutiao")), bytes);
    }

    @Test
    public void timesChangedBySettersAreWrittenAsChanged() throws Exception {
        long t = at("2026-12-05 12:00:00");
        TimeRange range = new TimeRange();
        range.setStart(t);
        range.setEnd(t + 30_000);
        ByteArrayWriter writer = new ByteArrayWriter();
        range.write(writer);
        assertEquals(t + 30_000, new TimeRange().readFrom(new ByteArrayReader(writer.toByteArray())).getEnd());

        Time time = new Time(t, t);
        time.setEnd(t + 30_000);
        Output out = new Output();
        time.encode(out);
        assertEquals(t + 30_000, new Time().decode(new Input(out.toByteArray())).getEnd());
    }

    @Test
    public void emptyHistoryIsWrittenWithCount100000() {
        byte[] bytes = bytes(new SessionCache(7));
        ByteArrayReader reader = new ByteArrayReader(bytes, 3, bytes.length - 3);
        assertEquals(100000, com.talvora.buffer.VarInts.readZigZagLong(reader));
        assertEquals(0, reader.available());
        assertArrayEquals(bytes, bytes(new UidHistory(7)));

        SessionCache read = new SessionCache().readFrom(new ByteArrayReader(bytes));
        assertEquals(7, read.getUid());
        assertEquals(0, read.getEntries().size());
        assertEquals(0, new UidHistory().decode(new Input(bytes)).getHistory().size());
    }

    @Test
    public void targetOutsideTheAppTableComesBackEmpty() throws Exception {
        SessionCache read = new SessionCache().readFrom(new ByteArrayReader(bytes(sessionCache("com.unknown.app"))));
        Event first = read.getEntries().values().iterator().next();
        assertEquals("", first.getContext().getTarget());
        assertEquals(0, first.getContext().getTargetId());

        UidHistory read2 = new UidHistory().decode(new Input(bytes(uidHistory("com.unknown.app"))));
        assertEquals("", read2.getHistory().values().iterator().next().getMedia().getTarget());
    }

    @Test
    public void atMost500EntriesUnlessUnlimitedOrMerged() throws Exception {
        SessionCache unlimited = new SessionCache(KEY).unlimited();
        UidHistory merged = new UidHistory(KEY).enableMerge();
        SessionCache capped = new SessionCache(KEY);
        UidHistory capped2 = new UidHistory(KEY);
        for (int i = 0; i < 501; i++) {
            long t = at("2026-12-05 12:00:00") + i * 1000L;
            Event event = new Event(t, t, "203.0.113.100", "-1", "-1", "wifi", UA, PlatformType.APP, "toutiao", ActionType.VIEW, 1, "");
            unlimited.addEntry(event);
            capped.addEntry(event);
            me.teldedor.db.history.Event event2 = new me.teldedor.db.history.Event(t, t, "203.0.113.100", "-1", "-1",
                    "wifi", UA, PlatformType.APP, "toutiao", ActionType.VIEW, 1, "");
            merged.addEvent(event2);
            capped2.addEvent(event2);
        }
        assertEquals(501, unlimited.getEntries().size());
        assertEquals(500, capped.getEntries().size());
        assertEquals(501, merged.getHistory().size());
        assertEquals(500, capped2.getHistory().size());
        // reading back adds entries the same way
        assertEquals(500, new SessionCache().readFrom(new ByteArrayReader(bytes(unlimited))).getEntries().size());
        assertEquals(500, new UidHistory().decode(new Input(bytes(merged))).getHistory().size());
    }

    @Test
    public void contextKeyKeepsTheTargetName() {
        Context context = new Context("g4", PlatformType.WEB, "", "toutiao");
        ByteArrayWriter writer = new ByteArrayWriter();
        context.writeKey(writer);
        new Context("wifi", PlatformType.APP, "com.unknown.app").writeKey(writer);
        ByteArrayReader reader = new ByteArrayReader(writer.toByteArray());
        Context key = new Context().readKey(reader);
        assertArrayEquals(context.toRow(), key.toRow());
        assertEquals(2, key.getTargetId());
        Context unknown = new Context().readKey(reader);
        assertEquals("com.unknown.app", unknown.getTarget());
        assertEquals(0, unknown.getTargetId());

        Media media = new Media("g4", PlatformType.WEB, "", "toutiao");
        Output out = new Output();
        media.encodeRaw(out);
        new Media("wifi", PlatformType.APP, "com.unknown.app").encodeRaw(out);
        assertArrayEquals(writer.toByteArray(), out.toByteArray());
        Input in = new Input(out.toByteArray());
        assertArrayEquals(media.flatten(), new Media().decodeRaw(in).flatten());
        assertEquals("com.unknown.app", new Media().decodeRaw(in).getTarget());
    }
}
