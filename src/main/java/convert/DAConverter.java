/*
 * Builds a client-facing DailyActivity from a stored DailyModel. Count, day, os and manufacturer
 * are copied directly. Each collection of numeric codes becomes a set of readable values: app ids
 * become names through AppData, ips go through IpUtils.toIP, platforms become their names, and S2
 * cell ids become centroid points.
 */
package convert;

import client.DailyActivity;

import com.google.common.geometry.S2CellId;

import java.util.Set;
import java.util.stream.Collectors;

import me.teldedor.base.enums.Platform;
import me.teldedor.db.history.DailyModel;
import me.teldedor.dict.AppData;
import me.teldedor.utils.IpUtils;
import me.teldedor.utils.s2.S2GeometryFunctions;

public class DAConverter {
    public static DailyActivity convert(DailyModel dailyModel) {
        DailyActivity da = new DailyActivity();
        da.setCount(dailyModel.getCount());
        da.setDay(String.valueOf(dailyModel.getDay()));
        // getOs and getManufacturer must return non-null values, because name() is called on them
        // directly.
        da.setOs(dailyModel.getOs().name());
        da.setManufacturer(dailyModel.getManufacturer().name());

        // Collecting into a set merges duplicates, so two app ids that map to the same name leave
        // a single entry.
        Set<String> apps = dailyModel.getApps().stream()
                .map(app -> AppData.getInstance().name(app.intValue()))
                .collect(Collectors.toSet());
        da.setApps(apps);

        Set<String> ips = dailyModel.getIps().stream()
                .map(ip -> IpUtils.toIP(ip)).collect(Collectors.toSet());
        da.setIps(ips);

        Set<String> platforms = dailyModel.getPlatforms().stream()
                .map(Platform::name)
                .collect(Collectors.toSet());
        da.setPlatforms(platforms);
        Set<DailyActivity.Point> pointSet = dailyModel.getCells().stream()
                .map(cellId -> {
                    // Each cell id is turned into its S2 token string, and the array that
                    // s2_centroid returns for that token is wrapped in a Point.
                    double[] point = S2GeometryFunctions.s2_centroid(new S2CellId(cellId.longValue()).toToken());
                    return new DailyActivity.Point(point);
                })
                .collect(Collectors.toSet());
        da.setCells(pointSet);

        return da;
    }
}
