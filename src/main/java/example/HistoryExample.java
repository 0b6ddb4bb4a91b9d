package example;

import app.convert.ActivityConverter;
import app.model.ActionType;
import app.model.PlatformType;
import app.session.DailyStats;
import app.session.Event;
import app.session.SessionCache;

import com.google.common.base.Joiner;
import com.google.common.geometry.S2CellId;
import com.google.common.geometry.S2LatLng;
import com.talvora.buffer.ByteArrayReader;
import com.talvora.buffer.ByteArrayWriter;

import me.teldedor.utils.FastDateFormat;
import me.teldedor.utils.IpUtils;
import me.teldedor.utils.TimeUtils;

/**
 * The README's example: raw log lines become events in a user's history, the history is written
 * as bytes and read back, and the user's daily summary becomes a DailyActivity.
 */
public class HistoryExample {

    // start, end, ip, lat, lng, network, user agent, app, action, count
    static final String[] LOG_LINES = {
            "1765339200000\t1765339230000\t203.0.113.100\t30.27\t120.15\twifi\tMozilla/5.0 (Linux; Android 8.0.0; "
                    + "MI 6 Build/OPR1.170623.027) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.84 Mobile "
                    + "Safari/537.36\ttoutiao\tCLICK\t1",
            "1765342800000\t1765342800000\t114.80.1.2\t-1\t-1\tg4\tMozilla/5.0 (Linux; Android 8.0.0; MI 6 "
                    + "Build/OPR1.170623.027) AppleWebKit/537.36\tcom.tencent.mm\tVIEW\t3",
    };

    public static void main(String[] args) {
        String key = "0a1b2c3d4e5f60718293a4b5c6d7e8f9";
        SessionCache history = new SessionCache(key);
        history.setPrefix(key);
        DailyStats daily = new DailyStats(Long.parseLong(FastDateFormat.yyyyMMdd(1765339200000L)));
        for (String line : LOG_LINES) {
            String[] f = line.split("\t");
            Event event = new Event(Long.parseLong(f[0]), Long.parseLong(f[1]), f[2], f[3], f[4], f[5], f[6],
                    PlatformType.APP, f[7], ActionType.fromName(f[8]), Long.parseLong(f[9]), "");
            history.addEntry(event);

            daily.addCount(event.getCount());
            daily.setOs(event.getDevice().getOs());
            daily.setManufacturer(event.getDevice().getManufacturer());
            daily.addIp(IpUtils.toLong(f[2]));
            daily.addApp(event.getContext().getTargetId());
            if (event.getPosition().getLat().signum() != 0) {
                S2LatLng point = S2LatLng.fromDegrees(event.getPosition().getLat().doubleValue(),
                        event.getPosition().getLng().doubleValue());
                daily.addCell(S2CellId.fromLatLng(point).parent(13).id());
            }
        }

        ByteArrayWriter writer = new ByteArrayWriter();
        history.write(writer);
        byte[] bytes = writer.toByteArray();
        SessionCache readBack = new SessionCache().readFrom(new ByteArrayReader(bytes));

        System.out.println("history of uid " + readBack.getUid() + ", " + bytes.length + " bytes, read back:");
        System.out.println("Key | " + Joiner.on(" | ").join(Event.labels));
        readBack.collectFor(key).forEach(row -> System.out.println(Joiner.on(" | ").join(row)));
        System.out.println("daily activity: " + ActivityConverter.toDailyActivity(daily));
    }
}
