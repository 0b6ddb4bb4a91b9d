package app.session;

import app.convert.ActivityConverter;
import app.model.AdSource;
import app.model.Manufacturer2;
import app.model.OsType;

import client.DailyActivity;

import com.bridenia.rpc.dependency.Input;
import com.bridenia.rpc.dependency.Output;
import com.google.common.collect.Sets;
import com.google.common.geometry.S2CellId;
import com.google.common.geometry.S2LatLng;
import com.talvora.buffer.ByteArrayReader;
import com.talvora.buffer.ByteArrayWriter;

import convert.DAConverter;

import me.teldedor.base.enums.Manufacturer;
import me.teldedor.base.enums.Platform;
import me.teldedor.db.history.DailyModel;
import me.teldedor.utils.IpUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * A user's daily summary of each family: accumulated, written as bytes, read back and converted.
 */
public class DailySummaryTest {

    static final long CELL = S2CellId.fromLatLng(S2LatLng.fromDegrees(30.27, 120.15)).parent(13).id();

    private static void checkActivity(DailyActivity activity, String os, String manufacturer) {
        assertEquals(5, activity.getCount());
        assertEquals("20261205", activity.getDay());
        assertEquals(os, activity.getOs());
        assertEquals(manufacturer, activity.getManufacturer());
        assertEquals(Sets.newHashSet("toutiao", "com.tencent.mm", ""), activity.getApps());
        assertEquals(Sets.newHashSet("203.0.113.100"), activity.getIps());
        assertEquals(Sets.newHashSet("tencent"), activity.getPlatforms());
        assertEquals(1, activity.getCells().size());
        DailyActivity.Point centre = activity.getCells().iterator().next();
        // a level-13 cell is about a kilometre wide
        assertEquals(120.15, centre.getLng(), 0.01);
        assertEquals(30.27, centre.getLat(), 0.01);
    }

    @Test
    public void dailyStatsRoundTripAndConvert() {
        DailyStats stats = new DailyStats(20261205);
        stats.addCount(3);
        stats.addCount(2);
        stats.setOs(OsType.Android);
        stats.setManufacturer(Manufacturer2.Xiaomi);
        stats.setManufacturer(Manufacturer2.NULL);
        stats.addIp(IpUtils.toLong("203.0.113.100"));
        stats.addIp(0);
        stats.addPlatform(AdSource.tencent);
        stats.addPlatform(AdSource.na);
        stats.addApp(2);
        stats.addApp(3);
        stats.addApp(999);
        stats.addCell(CELL);

        ByteArrayWriter writer = new ByteArrayWriter();
        stats.write(writer);
        DailyStats read = new DailyStats().readFrom(new ByteArrayReader(writer.toByteArray()));
        checkActivity(ActivityConverter.toDailyActivity(read), "Android", "Xiaomi");
    }

    @Test
    public void dailyModelRoundTripAndConvert() {
        DailyModel model = new DailyModel(20261205);
        model.incrCount(3);
        model.incrCount(2);
        model.setManufacturer(Manufacturer.Apple);
        model.setManufacturer(Manufacturer.NULL);
        model.addIp(IpUtils.toLong("203.0.113.100"));
        model.addIp(0);
        model.addPlatform(Platform.tencent);
        model.addPlatform(Platform.na);
        model.addApp(2);
        model.addApp(3);
        model.addApp(999);
        model.addCell(CELL);

        Output out = new Output();
        model.encode(out);
        // the os is taken from the maker when read back
        DailyModel read = new DailyModel().decode(new Input(out.toByteArray()));
        checkActivity(DAConverter.convert(read), "IOS", "Apple");
    }
}
