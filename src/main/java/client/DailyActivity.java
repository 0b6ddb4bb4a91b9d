package client;

import com.google.common.base.Objects;

import java.io.Serializable;
import java.util.Set;

/**
 * A user's activity of one day, as the library's callers read it.
 */
public class DailyActivity implements Serializable {
    private long count;
    private String day;
    private String os;
    private String manufacturer;
    private Set<String> apps;
    private Set<String> ips;
    private Set<String> platforms;
    private Set<Point> cells;

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public Set<String> getApps() {
        return apps;
    }

    public void setApps(Set<String> apps) {
        this.apps = apps;
    }

    public Set<String> getIps() {
        return ips;
    }

    public void setIps(Set<String> ips) {
        this.ips = ips;
    }

    public Set<String> getPlatforms() {
        return platforms;
    }

    public void setPlatforms(Set<String> platforms) {
        this.platforms = platforms;
    }

    public Set<Point> getCells() {
        return cells;
    }

    public void setCells(Set<Point> cells) {
        this.cells = cells;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("day", day)
                .add("count", count)
                .add("os", os)
                .add("manufacturer", manufacturer)
                .add("apps", apps)
                .add("ips", ips)
                .add("platforms", platforms)
                .add("cells", cells)
                .toString();
    }

    /**
     * A cell centre, built from {lng, lat} in degrees.
     */
    public static class Point implements Serializable {
        private final double lng;
        private final double lat;

        public Point(double[] xy) {
            this.lng = xy[0];
            this.lat = xy[1];
        }

        public double getLng() {
            return lng;
        }

        public double getLat() {
            return lat;
        }

        @Override
        public String toString() {
            return "(" + lng + ", " + lat + ")";
        }
    }
}
