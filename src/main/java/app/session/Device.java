/*
 * Holds a device's type, browser, OS, OS version, manufacturer and model. These come either from a
 * user-agent string or from a varint stream. The user-agent constructor reuses parsed results from
 * a static size-bounded cache keyed by the raw string and counts the hits. write and readFrom
 * share one field order, with the OS version encoded by DecimalCodec2 at OS_VERSION_SCALE. toRow
 * yields one cell for each entry in labels.
 */
package app.session;

import app.core.AppConstants;
import app.core.Metrics;
import app.model.BrowserType;
import app.model.DeviceType2;
import app.model.Manufacturer2;
import app.model.OsType;
import app.model.ProbeKind;
import app.stats.Row;
import app.useragent.UserAgentParser;

import com.codahale.metrics.Counter;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.talvora.buffer.ByteArrayReader;
import com.talvora.buffer.ByteArrayWriter;
import com.talvora.buffer.Deserializer;
import com.talvora.buffer.DecimalCodec2;
import com.talvora.buffer.Serializer;
import com.talvora.buffer.VarInts;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * User Device
 */
public class Device implements Row, Deserializer, Serializer, Serializable {
    /**
     * Shared by all instances and bounded to AppConstants.userAgentCacheSize entries; a user agent
     * dropped from the cache is simply parsed again the next time it appears.
     */
    final static Cache parseCache = CacheBuilder.newBuilder().maximumSize(AppConstants.userAgentCacheSize).build();

    public static final String[] labels = new String[]{"Device Type", "Manufacturer", "Device Model", "Browser", "Os", "Os Version"};

    /**
     * Incremented only when the constructor finds a ready parser in the cache.
     */
    static Counter cacheHits = Metrics.counter2(Device.class,"ua-cache-hits");

    @Override
    public String[] toRow() {
        // The last cell is the BigDecimal text of osVersion, which is 0 for devices built from a
        // user agent, because that path never sets it.
        return new String[]{
                deviceType.name(),
                manufacturer.name(),
                deviceModel.name(),
                browser.name(),
                os.name(),
                osVersion.toString()
        };
    }

    DeviceType2 deviceType = DeviceType2.NULL;
    BrowserType browser = BrowserType.NULL;
    OsType os = OsType.NULL;
    /**
     * Only setOsVersion and readFrom change this value.
     */
    BigDecimal osVersion = BigDecimal.ZERO;
    Manufacturer2 manufacturer = Manufacturer2.NULL;
    ProbeKind deviceModel = ProbeKind.NULL;

    /**
     * Used by both write and readFrom; the two must agree or the decoded version differs from the
     * written one.
     */
    private static final int OS_VERSION_SCALE = 1;

    public Device() {}

    public Device(String userAgent) {
        // With no user agent, every field keeps its NULL default.
        if (userAgent == null) return;
        // This is a separate lookup and put, so two threads missing on the same string may both
        // parse it; each still ends up with a fully parsed instance.
        UserAgentParser parser = (UserAgentParser) parseCache.getIfPresent(userAgent);
        if (parser == null) {
            parser = new UserAgentParser();
            parser.parse(userAgent);
            parseCache.put(userAgent,parser);
        } else {
            cacheHits.inc();
        }

        // Only the parser's results are copied, and the parser object itself stays shared through
        // the cache.
        this.browser = parser.getBrowserType();
        this.os = parser.getOsType();
        this.manufacturer = parser.getManufacturer();
        this.deviceModel = parser.getModel();
        this.deviceType = parser.getDeviceType();
    }

    public DeviceType2 getDeviceType() {
        return deviceType;
    }

    public BrowserType getBrowser() {
        return browser;
    }

    public OsType getOs() {
        return os;
    }

    public Manufacturer2 getManufacturer() {
        return manufacturer;
    }

    public ProbeKind getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceType(DeviceType2 deviceType) {
        this.deviceType = deviceType;
    }

    public void setBrowser(BrowserType browser) {
        this.browser = browser;
    }

    public void setOs(OsType os) {
        this.os = os;
    }

    public BigDecimal getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(BigDecimal osVersion) {
        this.osVersion = osVersion;
    }

    public void setManufacturer(Manufacturer2 manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setDeviceModel(ProbeKind deviceModel) {
        this.deviceModel = deviceModel;
    }

    @Override
    public Object read(ByteArrayReader reader) {
        return readFrom(reader);
    }

    public Device readFrom(ByteArrayReader reader) {
        deviceType = DeviceType2.fromOrdinal((int) VarInts.readZigZagLong(reader));
        browser = BrowserType.fromOrdinal((int) VarInts.readZigZagLong(reader));
        os = OsType.fromOrdinal((int) VarInts.readZigZagLong(reader));
        // The OS version sits between os and manufacturer in the stream, matching write.
        osVersion = DecimalCodec2.readBigDecimal(reader, OS_VERSION_SCALE);
        manufacturer = Manufacturer2.fromOrdinal((int) VarInts.readZigZagLong(reader));
        deviceModel = ProbeKind.fromOrdinal((int) VarInts.readZigZagLong(reader));
        return this;
    }

    @Override
    public void write(ByteArrayWriter writer) {
        VarInts.writeZigZagLong(deviceType.ordinal(), writer);
        VarInts.writeZigZagLong(browser.ordinal(), writer);
        VarInts.writeZigZagLong(os.ordinal(), writer);
        DecimalCodec2.writeBigDecimal(osVersion, OS_VERSION_SCALE, writer);
        VarInts.writeZigZagLong(manufacturer.ordinal(), writer);
        VarInts.writeZigZagLong(deviceModel.ordinal(), writer);
    }

    @Override
    public String toString() {
        // osVersion is not included in this text.
        final StringBuilder sb = new StringBuilder("Device{");
        sb.append("device=").append(deviceType);
        sb.append(", browser=").append(browser);
        sb.append(", os=").append(os);
        sb.append(", manufacturer=").append(manufacturer);
        sb.append(", deviceModel=").append(deviceModel);
        sb.append('}');
        return sb.toString();
    }
}
