/*
 * Describes where an event happened: network, platform type, ad source, a target name with its int
 * id from AppSecretTable, and a list of long tags. It converts to and from a varint stream and to
 * a table row. There are two wire layouts: write/readFrom carry the target as its table id plus
 * the tags, while writeKey/readKey carry the target as a string and no tags. Each reader must be
 * paired with its own writer, because fields are read back in the order they were written.
 * Equality and hashing look only at target.
 */
package app.session;

import app.lookup.AppSecretTable;
import app.model.AdSource;
import app.model.NetworkType;
import app.model.PlatformType;
import app.stats.Row;

import com.google.common.base.Joiner;
import com.google.common.collect.Sets;
import com.talvora.buffer.ByteArrayReader;
import com.talvora.buffer.ByteArrayWriter;
import com.talvora.buffer.Deserializer;
import com.talvora.buffer.Serializer;
import com.talvora.buffer.StringCodec2;
import com.talvora.buffer.VarInts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Context where event takes place, including network conditions
 * and app container that embeds the ad.
 */
public class Context implements Row, Deserializer, Serializer, Serializable {

    NetworkType network = NetworkType.NULL;
    PlatformType sourceType = PlatformType.NULL;
    String target = "";
    int targetId = 0;
    AdSource platform = AdSource.na;
    /**
     * Stored untyped, but write casts every element to Long, so any other element type makes write
     * throw ClassCastException.
     */
    List tags = new ArrayList();


    /**
     * Shared lookup used by the constructors, setTarget and both read paths to turn target names
     * into int ids and, in readFrom, ids back into names.
     */
    private AppSecretTable targetIndex = AppSecretTable.getInstance();


    /**
     * When the four-argument constructor's platformName is in this set, that name replaces the
     * target, so every event from such a platform gets one common target.
     */
    static final Set trustedTargets = Sets.newHashSet("tencent_brand","toutiao");

    /**
     * Column headers, in the same order as the five cells toRow returns.
     */
    public static final String[] labels = new String[]{"Network", "Platform", "Media Type", "Media Name", "Tags"};

    public Context() {
    }

    /**
     * A null targetName leaves target as the empty string, and that empty string is still passed
     * to idOf.
     */
    public Context(String network, PlatformType sourceType, String targetName) {
        this.network = NetworkType.parseOrNull(network);
        this.sourceType = sourceType;
        if (targetName != null) this.target = targetName.trim(); // ToDo:trim event-level
        this.targetId = targetIndex.idOf(target);
    }

    public Context(String network, PlatformType sourceType, String targetName, String platformName) {
        this.network = NetworkType.parseOrNull(network);
        this.sourceType = sourceType;
        if (targetName != null) this.target = targetName.trim(); // ToDo:trim event-level
        // The override runs after trimming, and targetId is computed after it, so the id belongs
        // to the replacing name.
        if (trustedTargets.contains(platformName)) target = platformName;
        this.targetId = targetIndex.idOf(target);

        setPlatformFromName(platformName);
    }

    public void setNetwork(NetworkType network) {
        this.network = network;
    }

    public void setSourceType(PlatformType sourceType) {
        this.sourceType = sourceType;
    }

    public void setTarget(String target) {
        // targetId is refreshed here so it stays in step with the new name.
        this.target = target;
        this.targetId = targetIndex.idOf(target);
    }

    public AdSource getPlatform() {
        return platform;
    }

    public void setPlatform(AdSource platform) {
        this.platform = platform;
    }

    public List getTags() {
        return tags;
    }

    public void setTags(List tags) {
        this.tags = tags;
    }

    public void setPlatformFromName(String platformName)
    {
        platform = AdSource.parseOrNull(platformName);
    }

    public NetworkType getNetwork() {
        return network;
    }

    public PlatformType getSourceType() {
        return sourceType;
    }

    public String getTarget() {
        return target;
    }

    public int getTargetId() {
        return targetId;
    }

    @Override
    public void write(ByteArrayWriter writer) {
        VarInts.writeZigZagLong(network.ordinal(), writer);
        VarInts.writeZigZagLong(sourceType.ordinal(), writer);
        VarInts.writeZigZagLong(platform.ordinal(), writer);
        // The id is looked up again from target at write time instead of reusing the targetId
        // field.
        VarInts.writeZigZagLong(targetIndex.idOf(target), writer);
        // The count comes first so readFrom knows how many tag values follow.
        VarInts.writeZigZagLong(tags.size(), writer);
        tags.forEach(o -> VarInts.writeZigZagLong((Long)o, writer ));
    }

    /**
     * The key form omits tags and writes the target as a string, so it can be read back without
     * the id table; only readKey can decode it.
     */
    public void writeKey(ByteArrayWriter writer) {
        VarInts.writeZigZagLong(network.ordinal(), writer);
        VarInts.writeZigZagLong(sourceType.ordinal(), writer);
        VarInts.writeZigZagLong(platform.ordinal(), writer);
        StringCodec2.writeString(target, writer);
    }

    /**
     * Leaves tags as they were, since the key layout carries none.
     */
    public Context readKey(ByteArrayReader reader) {
        network = NetworkType.fromOrdinal((int) VarInts.readZigZagLong(reader));
        sourceType = PlatformType.fromOrdinal((int) VarInts.readZigZagLong(reader));
        platform = AdSource.fromOrdinal((int) VarInts.readZigZagLong(reader));
        target = StringCodec2.readString(reader);
        targetId = targetIndex.idOf(target);
        return this;
    }

    @Override
    public Object read(ByteArrayReader reader) {
        return readFrom(reader);
    }

    public Context readFrom(ByteArrayReader reader) {
        network = NetworkType.fromOrdinal((int) VarInts.readZigZagLong(reader));
        sourceType = PlatformType.fromOrdinal((int) VarInts.readZigZagLong(reader));
        platform = AdSource.fromOrdinal((int) VarInts.readZigZagLong(reader));
        // The name is recovered through nameOf, so the string read back depends on the table
        // mapping this id to the same name it had when written.
        int targetIdFromByte = (int) VarInts.readZigZagLong(reader);
        target = targetIndex.nameOf(targetIdFromByte);
        targetId = targetIdFromByte;

        long tagCount = VarInts.readZigZagLong(reader);
        // A fresh list discards tags from any earlier read; a zero or negative count leaves it
        // empty.
        tags = new ArrayList();
        if (tagCount > 0) {
            for (int t=0; t<tagCount; t++)
            {
                tags.add(VarInts.readZigZagLong(reader));
            }
        }

        return this;
    }

    @Override
    public String[] toRow() {
        // Tags are joined with commas, e.g. tags [3, 7] give the cell "3,7".
        return new String[]{network.name(), platform.name(), sourceType.name(), target, Joiner.on(",").join(tags)};
    }

    @Override
    public boolean equals(Object o) {
        // Only target is compared, so two contexts with the same target but different network or
        // platform are equal; hashCode uses the same field to stay consistent.
        if (!(o instanceof Context)) return false;
        Context other = (Context)o;
        return target.equals(other.target);
    }

    @Override
    public int hashCode() {
        return target.hashCode();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Context{");
        sb.append("platform=").append(platform);
        sb.append(", network=").append(network);
        sb.append(", sourceType=").append(sourceType);
        sb.append(", tags=").append(tags);
        sb.append(", target='").append(target).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
