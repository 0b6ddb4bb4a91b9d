/*
 * Represents one observed event as a time window, a location, a device and a media context, plus
 * an action, a count and free-form extra text. Events are built from parsed parts or from raw
 * request strings, and construction clears the browser when the media has a target. encode and
 * decode write the four parts in turn through their own codecs, then the action ordinal, count and
 * extra. flatten produces a row that matches LABELS.
 */
package me.teldedor.db.history;

import app.model.ActionType;
import app.model.PlatformType;

import com.bridenia.rpc.dependency.Decoder;
import com.bridenia.rpc.dependency.Encoder;
import com.bridenia.rpc.dependency.Input;
import com.bridenia.rpc.dependency.LongCodec;
import com.bridenia.rpc.dependency.Output;
import com.bridenia.rpc.dependency.StringCodec;

import java.io.Serializable;

import me.teldedor.base.enums.Browser;
import me.teldedor.db.Flattening;
import me.teldedor.utils.ArrayUtils;
import me.teldedor.utils.Tripple;

public class Event implements Encoder<Event>, Decoder<Event>, Serializable, Flattening {
    Time time;
    Location location;
    Device device;
    Media media;
    ActionType action = ActionType.NULL;
    long count;
    String extra = "";

    private static final String[] _LABELS = {
            "Extra Info",
            "Action",
            "Count"
    };

    /**
     * Concatenated in the same order that flatten joins its parts, so each label lines up with its
     * value.
     */
    public static final String[] LABELS = ArrayUtils.addAll(Time.LABELS, Location.LABELS, Device.LABELS, Media.LABELS, Event._LABELS);

    @Override
    public String[] flatten() {
        // All four parts must be set; after the no-argument constructor they stay null until
        // decode or the setters fill them.
        return ArrayUtils.addAll(time.flatten(), location.flatten(), device.flatten(), media.flatten(), new String[]{extra, action.name(), String.valueOf(count)});
    }

    public Event(long start, long end, Location location, Device device, Media media, ActionType action, long count, String extra) {
        time = new Time(start, end);
        this.location = location;
        this.device = device;
        this.media = media;
        this.action = action;
        this.count = count;
        this.extra = extra;
        adjust();
    }

    /**
     * The triple is ordered device, location, media, while the main constructor takes location
     * first. end is unboxed, so a null end throws NullPointerException.
     */
    public Event(long start, Long end, Tripple<Device, Location, Media> value, ActionType action, long count) {
        this(start, end, value.getValueB(), value.getValueA(), value.getValueC(), action, count, "");
    }

    /**
     * Changes the passed Device itself, so any other holder of the same instance also sees the
     * browser reset.
     */
    private void adjust(){
        if(!this.media.target.isEmpty()){//target不为空的情况下
            this.device.browser = Browser.NULL;//重置浏览器id
        }
    }

    public Event(long start, long end, String ip, String lat, String lng, String network, String ua, PlatformType source, String target, ActionType action, long count, String extra) {
        // Each part parses its own raw input here, and the Device parse goes through the shared UA
        // cache.
        this(start, end, new Location(ip, lat, lng), new Device(ua), new Media(network, source, target), action, count, extra);
    }


    public Event() {
    }


    public Time getTime() {
        return time;
    }

    public Location getLocation() {
        return location;
    }

    public Device getDevice() {
        return device;
    }

    public Media getMedia() {
        return media;
    }

    public ActionType getAction() {
        return action;
    }

    public long getCount() {
        return count;
    }

    public String getExtra() {
        return extra;
    }

    public void setTime(Time time) {
        this.time = time;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public void setAction(ActionType action) {
        this.action = action;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public void encode(Output out) {
        time.encode(out);
        location.encode(out);
        device.encode(out);
        media.encode(out);
        LongCodec.encode(action.ordinal(), out);
        LongCodec.encode(count, out);
        StringCodec.encode(extra, out);
    }

    @Override
    public Event decode(Input in) {
        // Fresh part objects are created, so decoding replaces any previous values rather than
        // merging them.
        time = new Time().decode(in);
        location = new Location().decode(in);
        device = new Device().decode(in);
        media = new Media().decode(in);
        action = ActionType.fromOrdinal((int) LongCodec.decode(in));
        count = LongCodec.decode(in);
        extra = StringCodec.decode(in);
        return this;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Event{");
        sb.append("time=").append(time);
        // media and location appear under the labels context and position.
        sb.append(", context='").append(media).append('\'');
        sb.append(", position=").append(location);
        sb.append(", device=").append(device);
        sb.append(", action=").append(action);
        sb.append(", count=").append(count);
        sb.append(", extra='").append(extra).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
