package app.session;

import app.model.ActionType;
import app.model.BrowserType;
import app.model.PlatformType;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import me.teldedor.db.history.Location;
import me.teldedor.db.history.Media;
import me.teldedor.utils.Tripple;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * An event of each family built from raw log fields and flattened to a labelled row.
 */
public class EventTest {

    static final String UA = "Mozilla/5.0 (Linux; Android 8.0.0; MI 6 Build/OPR1.170623.027) "
            + "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.84 Mobile Safari/537.36";

    static long at(String localTime) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(localTime).getTime();
    }

    @Test
    public void rawLogFieldsBecomeALabelledRow() throws Exception {
        long start = at("2026-12-05 12:00:00"), end = at("2026-12-05 12:00:30"); // a Saturday
        String[] expected = {"2026-12-05 12:00:00", "2026-12-05 12:00:30", "WEEKEND",
                "203.0.113.100", "30.27", "120.15", "中国", "杭州", "浙江",
                "NULL", "Xiaomi", "NULL", "ChromeBrowser", "Android", "0",
                "wifi", "na", "APP", "", "", "extra", "CLICK", "3"};

        Event event = new Event(start, end, "203.0.113.100", "30.27", "120.15", "wifi", UA,
                PlatformType.APP, null, ActionType.CLICK, 3, "extra");
        assertEquals(expected.length, Event.labels.length);
        assertEquals("Ip", Event.labels[3]);
        assertArrayEquals(expected, event.toRow());

        me.teldedor.db.history.Event event2 = new me.teldedor.db.history.Event(start, end, "203.0.113.100",
                "30.27", "120.15", "wifi", UA, PlatformType.APP, null, ActionType.CLICK, 3, "extra");
        assertArrayEquals(Event.labels, me.teldedor.db.history.Event.LABELS);
        assertArrayEquals(expected, event2.flatten());
    }

    @Test
    public void workdayAndTargetedEvents() throws Exception {
        long start = at("2026-12-08 09:15:00"); // a Tuesday
        Event event = new Event(start, start, "8.8.8.8", "-1", "-1", "g4", UA,
                PlatformType.APP, " toutiao ", ActionType.VIEW, 1, "");
        String[] row = event.toRow();
        assertEquals("WORKDAY", row[2]);
        // no region for an address outside the table; lat -1 means no coordinates
        assertEquals(Arrays.asList("8.8.8.8", "0", "0", "", "", ""), Arrays.asList(row).subList(3, 9));
        // an ad inside an app target has no browser
        assertEquals(BrowserType.NULL, event.getDevice().getBrowser());
        assertEquals("toutiao", event.getContext().getTarget());
        assertEquals(2, event.getContext().getTargetId());

        me.teldedor.db.history.Event event2 = new me.teldedor.db.history.Event(start, start, "8.8.8.8",
                "-1", "-1", "g4", UA, PlatformType.APP, " toutiao ", ActionType.VIEW, 1, "");
        assertArrayEquals(row, event2.flatten());
    }

    @Test
    public void coordinatesOutOfRangeAreDropped() {
        assertEquals("0", new Position("1.2.3.4", "95.0", "120.0").getLat().toPlainString());
        assertEquals("0", new Position("1.2.3.4", "30.0", "-181.0").getLng().toPlainString());
        assertEquals("0", new Position("1.2.3.4", "null", null).getLat().toPlainString());
        assertEquals("0", new Location("1.2.3.4", "95.0", "120.0").getLat().toPlainString());
        assertEquals("-180.0", new Location("1.2.3.4", -90.0, -180.0).getLng().toPlainString());
        assertEquals("0", new Location("1.2.3.4", (Double) null, 1.0).getLng().toPlainString());
    }

    @Test
    public void trippleConstructorTakesDevicePositionAndContext() throws Exception {
        long start = at("2026-12-08 09:15:00");
        Device device = new Device(UA);
        Position position = new Position("203.0.113.100", 30.27, 120.15);
        Context context = new Context("wifi", PlatformType.WEB, "", "tencent_brand");
        Event event = new Event(start, 5000L + start, new Tripple<>(device, position, context), ActionType.BUY, 2);
        assertEquals(position, event.getPosition());
        assertEquals(device, event.getDevice());
        assertEquals("tencent_brand", event.getContext().getTarget());
        assertEquals("tencent_brand", event.toRow()[16]);

        me.teldedor.db.history.Device device2 = new me.teldedor.db.history.Device(UA);
        Location location = new Location("203.0.113.100", 30.27, 120.15);
        Media media = new Media("wifi", PlatformType.WEB, "", "tencent_brand");
        me.teldedor.db.history.Event event2 = new me.teldedor.db.history.Event(start, 5000L + start,
                new Tripple<>(device2, location, media), ActionType.BUY, 2);
        assertArrayEquals(event.toRow(), event2.flatten());
    }
}
