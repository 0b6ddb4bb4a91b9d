/*
 * Accumulates one day's activity for a device: a running count, os and manufacturer, and
 * deduplicated sets of IPs, platforms, apps and cells. Callers add values through filtering
 * setters. The whole record is written and read as a flat sequence of LongCodec values, with each
 * set preceded by its size. decode mirrors encode field for field, so the two must change
 * together.
 */
package me.teldedor.db.history;

import app.model.OsType;

import com.google.common.base.Objects;
import com.google.common.collect.Sets;
import com.bridenia.rpc.dependency.Decoder;
import com.bridenia.rpc.dependency.Encoder;
import com.bridenia.rpc.dependency.Input;
import com.bridenia.rpc.dependency.LongCodec;
import com.bridenia.rpc.dependency.Output;

import java.io.Serializable;
import java.util.Set;

import me.teldedor.base.enums.Manufacturer;
import me.teldedor.base.enums.Platform;

public class DailyModel implements Encoder<DailyModel>, Decoder<DailyModel>, Serializable {

    /**
     * Only decode assigns version, so encode writes whatever was last read, or zero.
     */
    private long version;
    private long day;
    private long count;
    private OsType os = OsType.NULL;
    private Manufacturer manufacturer = Manufacturer.NULL;

    private Set<Long> ips = Sets.newHashSet();
    private Set<Platform> platforms = Sets.newHashSet();
    private Set<Long> apps = Sets.newHashSet();
    private Set<Long> cells = Sets.newHashSet();

    public DailyModel() {
    }

    public DailyModel(long day) {
        this.day = day;
    }

    @Override
    public DailyModel decode(Input in) {
        this.version = LongCodec.decode(in);
        this.day = (int) LongCodec.decode(in);
        this.count = LongCodec.decode(in);
        this.os = OsType.fromOrdinal((int) LongCodec.decode(in));
        this.manufacturer = Manufacturer.valueOf((int) LongCodec.decode(in));
        // Each set follows its size, and a size of zero reads no elements. Values are added to the
        // existing sets, so decoding into a populated instance merges rather than replaces.
        long size = LongCodec.decode(in);
        if (size > 0) for (int i = 0; i < size; i++) this.ips.add(LongCodec.decode(in));
        size = LongCodec.decode(in);
        if (size > 0)
            for (int i = 0; i < size; i++) this.platforms.add(Platform.valueOf((int) LongCodec.decode(in)));
        size = LongCodec.decode(in);
        if (size > 0) for (int i = 0; i < size; i++) this.apps.add(LongCodec.decode(in));
        size = LongCodec.decode(in);
        if (size > 0) for (int i = 0; i < size; i++) this.cells.add(LongCodec.decode(in));
        // The decoded os is overridden from the manufacturer: Apple gives IOS, and anything else,
        // NULL included, gives Android. After decode, os is therefore only IOS or Android.
        if (this.manufacturer == Manufacturer.Apple) this.os = OsType.IOS;
        else this.os = OsType.Android;
        return this;
    }

    @Override
    public void encode(Output out) {
        LongCodec.encode(version, out);
        LongCodec.encode(day, out);
        LongCodec.encode(count, out);
        LongCodec.encode(os.ordinal(), out);
        LongCodec.encode(manufacturer.ordinal(), out);
        LongCodec.encode(ips.size(), out);
        for (Long ip : ips) LongCodec.encode(ip, out);
        LongCodec.encode(platforms.size(), out);
        for (Platform platform : platforms) LongCodec.encode(platform.ordinal(), out);
        LongCodec.encode(apps.size(), out);
        for (Long app : apps) LongCodec.encode(app, out);
        LongCodec.encode(cells.size(), out);
        for (Long cell : cells) LongCodec.encode(cell, out);

    }

    public long getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public long getCount() {
        return count;
    }

    /**
     * Adds to the running total rather than replacing it; for example, incrCount(3) on a count of
     * 5 leaves 8.
     */
    public void incrCount(long count) {
        this.count += count;
    }

    public OsType getOs() {
        return os;
    }

    /**
     * NULL is ignored so an unknown value never overwrites a known one; setManufacturer follows
     * the same rule.
     */
    public void setOs(OsType os) {
        if (os != OsType.NULL) {
            this.os = os;
        }
    }

    public Manufacturer getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(Manufacturer manufacturer) {
        if (manufacturer != Manufacturer.NULL) {
            this.manufacturer = manufacturer;
        }
    }

    /**
     * Getters return the live sets, so changes made by callers show up in later encodes.
     */
    public Set<Long> getIps() {
        return ips;
    }

    /**
     * Zero and negative values are dropped.
     */
    public void addIp(long ip) {
        if (ip > 0) {
            ips.add(ip);
        }
    }

    public Set<Platform> getPlatforms() {
        return platforms;
    }

    public void addPlatform(Platform platform) {
        if (platform != Platform.na) {
            platforms.add(platform);
        }
    }

    public Set<Long> getApps() {
        return apps;
    }

    /**
     * Unlike addIp, any value is accepted, including zero.
     */
    public void addApp(long app) {
        apps.add(app);
    }

    public Set<Long> getCells() {
        return cells;
    }

    public void addCell(long cell) {
        cells.add(cell);
    }

    @Override
    public String toString() {

        return Objects.toStringHelper(this)
                .add("day", day)
                .add("count", count)
                .add("os", os)
                .add("manufacturer", manufacturer)
                .add("ips", ips)
                .add("platforms", platforms)
                .add("apps", apps)
                .add("cells", cells)
                .toString();
    }
}
