/*
 * Describes the client device behind an event, built from a user-agent string or read back from an
 * encoded stream. The UA constructor parses through a bounded static cache shared by all
 * instances, so a repeated string reuses the earlier parse result and increments a hit counter.
 * encode and decode write the enums as ordinals plus the OS version as a decimal, in one fixed
 * order. flatten renders the same fields as text in LABELS order.
 */
package me.teldedor.db.history;

import app.core.Metrics;
import app.model.OsType;
import app.model.ProbeKind;

import com.codahale.metrics.Counter;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.bridenia.rpc.dependency.DecimalCodec;
import com.bridenia.rpc.dependency.Decoder;
import com.bridenia.rpc.dependency.Encoder;
import com.bridenia.rpc.dependency.Input;
import com.bridenia.rpc.dependency.LongCodec;
import com.bridenia.rpc.dependency.Output;

import java.io.Serializable;
import java.math.BigDecimal;

import me.teldedor.Constants;
import me.teldedor.base.enums.Browser;
import me.teldedor.base.enums.DeviceType;
import me.teldedor.base.enums.Manufacturer;
import me.teldedor.db.Flattening;
import me.teldedor.ua.UserAgent;

public class Device implements Encoder<Device>, Decoder<Device>, Serializable, Flattening {
    /**
     * Keyed by the raw UA string and capped at USER_AGENT_CACHE_SIZE entries; Guava evicts entries
     * once the cap is reached.
     */
    static final Cache<String, UserAgent> cache = CacheBuilder.newBuilder().maximumSize(Constants.USER_AGENT_CACHE_SIZE).build();

    /**
     * Column titles in the same order as the values that flatten returns.
     */
    public static final String[] LABELS = {
            "Device Type",
            "Manufacturer",
            "Device Model",
            "Browser",
            "Os",
            "Os Version",
    };

    static Counter counter = Metrics.counter2(Device.class, "ua-cache-hits");

    DeviceType device = DeviceType.NULL;
    Browser browser = Browser.NULL;
    OsType os = OsType.NULL;
    /**
     * Starts at zero and is not set by the UA constructor, so it stays zero unless it is set or
     * decoded.
     */
    BigDecimal osVersion = BigDecimal.ZERO;
    Manufacturer manufacturer = Manufacturer.NULL;
    ProbeKind deviceModel = ProbeKind.NULL;

    /**
     * Passed to both DecimalCodec calls; the two must agree for a value to read back.
     */
    private static final int OS_VERSION_SCALE = 1;

    @Override
    public String[] flatten() {
        // osVersion prints through BigDecimal.toString, so the default shows as "0".
        return new String[]{
                device.name(),
                manufacturer.name(),
                deviceModel.name(),
                browser.name(),
                os.name(),
                osVersion.toString()
        };
    }

    public Device() {
    }

    public Device(String ua) {
        // A null UA leaves every field at its NULL default.
        if (ua == null) return;
        UserAgent userAgent;
        // On a miss the UA is parsed and stored. Concurrent misses on the same string may each
        // parse it, and the last put is kept.
        if ((userAgent = cache.getIfPresent(ua)) == null) {
            userAgent = new UserAgent();
            userAgent.parse(ua);
            cache.put(ua, userAgent);
        } else {
            counter.inc();
        }
        this.browser = userAgent.getBrowserName();
        this.os = userAgent.getOsName();
        this.manufacturer = userAgent.getManufacturer();
        this.deviceModel = userAgent.getModel();
        this.device = userAgent.getDeviceType();
    }

    public DeviceType getDevice() {
        return device;
    }

    public Browser getBrowser() {
        return browser;
    }


    public OsType getOs() {
        return os;
    }

    public Manufacturer getManufacturer() {
        return manufacturer;
    }

    public ProbeKind getDeviceModel() {
        return deviceModel;
    }

    public void setDevice(DeviceType device) {
        this.device = device;
    }

    public void setBrowser(Browser browser) {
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

    public void setManufacturer(Manufacturer manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setDeviceModel(ProbeKind deviceModel) {
        this.deviceModel = deviceModel;
    }

    @Override
    public Device decode(Input in) {
        // Fields are read in encode order; out-of-range ordinals for DeviceType and Browser map to
        // NULL through their valueOf(int).
        this.device = DeviceType.valueOf((int) LongCodec.decode(in));
        this.browser = Browser.valueOf((int) LongCodec.decode(in));
        this.os = OsType.fromOrdinal((int) LongCodec.decode(in));
        this.osVersion = DecimalCodec.decodeBytes(in, OS_VERSION_SCALE);
        this.manufacturer = Manufacturer.valueOf((int) LongCodec.decode(in));
        this.deviceModel = ProbeKind.fromOrdinal((int) LongCodec.decode(in));
        return this;
    }

    @Override
    public void encode(Output out) {
        LongCodec.encode(device.ordinal(), out);
        LongCodec.encode(browser.ordinal(), out);
        LongCodec.encode(os.ordinal(), out);
        DecimalCodec.encodeBytes(osVersion, OS_VERSION_SCALE, out);
        LongCodec.encode(manufacturer.ordinal(), out);
        LongCodec.encode(deviceModel.ordinal(), out);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Device{");
        sb.append("device=").append(device);
        sb.append(", browser=").append(browser);
        sb.append(", os=").append(os);
        sb.append(", manufacturer=").append(manufacturer);
        sb.append(", deviceModel=").append(deviceModel);
        sb.append('}');
        return sb.toString();
    }
}
