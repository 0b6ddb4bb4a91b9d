package app.convert;

import app.session.DailyStats;
import app.lookup.AppSecretTable;
import app.util.IpLookup;
import app.core.util.geo.GridIndex;

import client.DailyActivity;

import com.a.a.a.k;

import java.util.stream.Collectors;

public class ActivityConverter {

    public static DailyActivity toDailyActivity(DailyStats dailyStats) {
        DailyActivity dailyActivity = new DailyActivity();
        dailyActivity.setCount(dailyStats.getCount());
        dailyActivity.setDay(String.valueOf(dailyStats.getDay()));
        dailyActivity.setOs(dailyStats.getOs().name());
        dailyActivity.setManufacturer(dailyStats.getManufacturer().name());
        dailyActivity.setApps(dailyStats.getApps().stream()
                .map(l -> AppSecretTable.getInstance().nameOf(l
                        .intValue())).collect(Collectors.toSet()));
        dailyActivity.setIps(dailyStats.getIps().stream().map(i -> IpLookup.toIpString(i)).collect(Collectors.toSet()));
        dailyActivity.setPlatforms(dailyStats.getPlatforms().stream().map(p -> p.name()).collect(Collectors.toSet()));
        dailyActivity.setCells(dailyStats.getCells().stream().map(c -> {
            double[] xy = GridIndex.toCoordinates(new k(c).ag());
            return new DailyActivity.Point(xy);
        }).collect(Collectors.toSet()));
        return dailyActivity;
    }
}
