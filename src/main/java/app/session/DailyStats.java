/*
 * Accumulates one user's activity for one day: a running count, OS, manufacturer, and sets of IPs,
 * ad sources, apps and cells. The adders and setters drop placeholder values (non-positive IPs,
 * AdSource.na, NULL OS or manufacturer) before storing. The sets discard duplicates. write and
 * readFrom share one field order, and each set is prefixed by its size so the reader knows how
 * many entries follow.
 */
package app.session;

import app.model.AdSource;
import app.model.Manufacturer2;
import app.model.OsType;

import com.google.common.base.Objects;
import com.google.common.collect.Sets;
import com.talvora.buffer.ByteArrayReader;
import com.talvora.buffer.ByteArrayWriter;
import com.talvora.buffer.Deserializer;
import com.talvora.buffer.Serializer;
import com.talvora.buffer.VarInts;

import java.io.Serializable;
import java.util.Set;

public class DailyStats implements Deserializer, Serializer, Serializable {
    private long userId;
    private long day;
    private long count;

    private OsType os = OsType.NULL;
    private Manufacturer2 manufacturer = Manufacturer2.NULL;
    /**
     * Being a set, adding the same IP twice stores it once, and the size written by write counts
     * it once.
     */
    private Set<Long> ips = Sets.newHashSet();
    private Set<AdSource> platforms = Sets.newHashSet();
    private Set<Long> apps = Sets.newHashSet();
    private Set<Long> cells = Sets.newHashSet();


    public DailyStats() {
    }


    public DailyStats(long day) {
        this.day = day;
    }

    @Override
    public Object read(ByteArrayReader reader) {
        return readFrom(reader);
    }

    /**
     * Entries read are added to whatever the sets already hold, so reading into a populated object
     * merges the two.
     */
    public DailyStats readFrom(ByteArrayReader reader) {
        userId = VarInts.readZigZagLong(reader);
        // The value passes through an int cast before landing in the long field, so only days
        // within int range come back unchanged.
        day = (int) VarInts.readZigZagLong(reader);
        count = VarInts.readZigZagLong(reader);
        os = OsType.fromOrdinal((int) VarInts.readZigZagLong(reader));
        manufacturer = Manufacturer2.fromOrdinal((int) VarInts.readZigZagLong(reader));

        long ipCount = VarInts.readZigZagLong(reader);
        // A zero or negative count reads no entries.
        if (ipCount > 0) {
            for (int i = 0; i < ipCount; i++) ips.add(VarInts.readZigZagLong(reader));
        }

        long platformCount = VarInts.readZigZagLong(reader);
        if (platformCount > 0) {
            for (int i = 0; i < platformCount; i++) platforms.add(AdSource.fromOrdinal((int) VarInts.readZigZagLong(reader)));
        }

        long appCount = VarInts.readZigZagLong(reader);
        if (appCount > 0) {
            for (int i = 0; i < appCount; i++) apps.add(VarInts.readZigZagLong(reader));
        }

        long cellCount = VarInts.readZigZagLong(reader);
        if (cellCount > 0) {
            for (int i = 0; i < cellCount; i++) cells.add(VarInts.readZigZagLong(reader));
        }

        // Replaces the OS value just read: Apple gives IOS, and any other manufacturer, NULL
        // included, gives Android.
        if (manufacturer == Manufacturer2.Apple) os = OsType.IOS;
        else os = OsType.Android;

        return this;
    }

    /**
     * Field order must stay identical to readFrom, because the stream carries no field tags.
     */
    public void write (ByteArrayWriter writer) {
        VarInts.writeZigZagLong(userId, writer);
        VarInts.writeZigZagLong(day, writer);
        VarInts.writeZigZagLong(count, writer);
        VarInts.writeZigZagLong(os.ordinal(), writer);
        VarInts.writeZigZagLong(manufacturer.ordinal(), writer);

        VarInts.writeZigZagLong(ips.size(), writer);
        for (Long ip : ips) VarInts.writeZigZagLong(ip, writer);

        VarInts.writeZigZagLong(platforms.size(), writer);
        for (AdSource platform : platforms) VarInts.writeZigZagLong(platform.ordinal(), writer);

        VarInts.writeZigZagLong(apps.size(), writer);
        for (Long app : apps) VarInts.writeZigZagLong(app, writer);

        VarInts.writeZigZagLong(cells.size(), writer);
        for (Long cell : cells) VarInts.writeZigZagLong(cell, writer);
    }

    public long getDay() {
        return day;
    }

    /**
     * Takes an int, although the field and getDay are long.
     */
    public void setDay(int day) {
        this.day = day;
    }

    public long getCount() {
        return count;
    }

    public void addCount(long count) {
        // Adds to the running total rather than replacing it; a negative argument lowers it.
        this.count += count;
    }

    public OsType getOs() {
        return os;
    }

    public void setOs(OsType os) {
        // Skipping NULL keeps an OS already known when a later record lacks one.
        if (os != OsType.NULL) this.os = os; // ignore NULL values
    }

    public Manufacturer2 getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(Manufacturer2 manufacturer) {
        if (manufacturer != Manufacturer2.NULL) this.manufacturer = manufacturer; // ignore NULL values
    }

    public Set<Long> getIps() {
        return ips;
    }

    public void addIp(long ip) {
        // Only positive addresses are kept, so 0 and negative values are dropped.
        if (ip > 0) this.ips.add(ip);
    }

    public Set<AdSource> getPlatforms() {
        return platforms;
    }

    public void addPlatform(AdSource platform) {
        // AdSource.na is never stored.
        if (platform != AdSource.na) this.platforms.add(platform);
    }

    public Set<Long> getApps() {
        return apps;
    }

    public void addApp(long app) {
        // Unlike addIp, any value is accepted here, including zero; addCell behaves the same way.
        this.apps.add(app);
    }

    public Set<Long> getCells() {
        return cells;
    }

    public void addCell(long cell) {
        this.cells.add(cell);
    }

    @Override
    public String toString() {
        // userId is not included in this output.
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
