/*
 * Bundles one session event: a TimeRange, Position, Device and Context plus an action, a count and
 * free extra text. Serialization and row output are delegated to those parts in a fixed order.
 * Both convenience constructors funnel into the main constructor, which clears the device's
 * browser whenever the context has a non-empty target. readFrom builds fresh parts and expects
 * exactly the order write produced.
 */
package app.session;

import app.model.ActionType;
import app.model.BrowserType;
import app.model.PlatformType;
import app.stats.Row;

import com.talvora.buffer.ByteArrayReader;
import com.talvora.buffer.ByteArrayWriter;
import com.talvora.buffer.Deserializer;
import com.talvora.buffer.Serializer;
import com.talvora.buffer.StringCodec2;
import com.talvora.buffer.VarInts;

import java.io.Serializable;

import me.teldedor.utils.ArrayUtils;
import me.teldedor.utils.Tripple;

/**
 * Container for a single event in a session
 */
public class Event implements Row, Deserializer, Serializer, Serializable {
    TimeRange time; // ToDo: only save diff to this
    Position position;
    Device device;
    Context context;
    ActionType action = ActionType.NULL;
    long count;
    String extra = "";

    private static final String[] extraLabels = {"Extra Info", "Action", "Count"};

    /**
     * Headers are concatenated in the same order toRow concatenates values: 3 + 6 + 6 + 5 + 3
     * gives 23 columns.
     */
    public static final String[] labels = ArrayUtils.addAll(
            TimeRange.labels,
            Position.labels,
            Device.labels,
            Context.labels,
            extraLabels);

    @Override
    public String[] toRow() {
        // All four parts must be non-null; an Event from the no-argument constructor has none
        // until they are set.
        return ArrayUtils.addAll(
                time.toRow(),
                position.toRow(),
                device.toRow(),
                context.toRow(),
                new String[]{ extra, action.name(), String.valueOf(count)});
    }

    public Event(long time, long endTime, Position position, Device device, Context context, ActionType action, long count, String extra) {
        this.time = new TimeRange(time,endTime);
        this.position = position;
        this.device = device;
        this.context = context;
        this.action = action;
        this.count = count;
        this.extra = extra;
        // Runs after the fields are assigned and dereferences both context and device, so neither
        // may be null.
        clearBrowserIfTargeted();
    }

    /**
     * The Tripple supplies device as A, position as B and context as C; a null endTime fails when
     * it is unboxed for the main constructor.
     */
    public Event(long time, Long endTime, Tripple value, ActionType action, long count) {
        this(time, endTime,
                (Position) value.getValueB(),
                (Device) value.getValueA(),
                (Context) value.getValueC(),
                action,
                count,
                "");
    }

    private void clearBrowserIfTargeted() {
        // Mutates the given Device object itself, so the change is visible to anyone else holding
        // it.
        if (!context.target.isEmpty()) device.browser = BrowserType.NULL;
    }


    /**
     * Coordinates and network arrive as strings and are parsed by the Position and Context
     * constructors.
     */
    public Event(long time, long endTime, String ip, String lat, String lng, String network, String userAgent, PlatformType sourceType, String target, ActionType action, long count, String extra) {
        this(time, endTime,
                new Position(ip, lat,lng),
                new Device(userAgent),
                new Context(network, sourceType, target),
                action, count, extra
        );
    }

    public Event() {}

    @Override
    public Object read(ByteArrayReader reader) {
        return readFrom(reader);
    }

    @Override
    public void write(ByteArrayWriter writer) {
        // Parts are written in the same order readFrom reads them back.
        time.write(writer);
        position.write(writer);
        device.write(writer);
        context.write(writer);
        VarInts.writeZigZagLong(action.ordinal(), writer);
        VarInts.writeZigZagLong(count, writer);
        StringCodec2.writeString(extra, writer);
    }

    public Event readFrom(ByteArrayReader byteArrayReader) {
        // TimeRange.readFrom returns a new object instead of filling the receiver, so the returned
        // value is the one kept.
        time = new TimeRange().readFrom(byteArrayReader);
        position = new Position().readFrom(byteArrayReader);
        device = new Device().readFrom(byteArrayReader);
        context = new Context().readFrom(byteArrayReader);
        action = ActionType.fromOrdinal((int) VarInts.readZigZagLong(byteArrayReader));
        count = VarInts.readZigZagLong(byteArrayReader);
        // No browser clearing happens on read; the browser is whatever was written.
        extra = StringCodec2.readString(byteArrayReader);
        return this;
    }

    public TimeRange getTime() {
        return time;
    }

    public Position getPosition() {
        return position;
    }

    public Device getDevice() {
        return device;
    }

    public Context getContext() {
        return context;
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

    public void setTime(TimeRange time) {
        this.time = time;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setContext(Context context) {
        this.context = context;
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
    public String toString() {
        final StringBuilder sb = new StringBuilder("Event{");
        sb.append("time=").append(time);
        sb.append(", context='").append(context).append('\'');
        sb.append(", position=").append(position);
        sb.append(", device=").append(device);
        sb.append(", action=").append(action);
        sb.append(", count=").append(count);
        sb.append(", extra='").append(extra).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
