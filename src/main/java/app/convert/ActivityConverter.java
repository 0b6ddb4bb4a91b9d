package app.convert;

import app.session.DailyStats;
import app.lookup.AppSecretTable;

import client.DailyActivity;

import com.google.common.geometry.S2CellId;

import java.util.stream.Collectors;

import me.teldedor.utils.IpUtils;
import me.teldedor.utils.s2.S2GeometryFunctions;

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
        dailyActivity.setIps(dailyStats.getIps().stream().map(i -> IpUtils.toIP(i)).collect(Collectors.toSet()));
        dailyActivity.setPlatforms(dailyStats.getPlatforms().stream().map(p -> p.name()).collect(Collectors.toSet()));
        dailyActivity.setCells(dailyStats.getCells().stream().map(c -> {
            double[] xy = S2GeometryFunctions.s2_centroid(new S2CellId(c).toToken());
            return new DailyActivity.Point(xy);
        }).collect(Collectors.toSet()));
        return dailyActivity;
    }
}
