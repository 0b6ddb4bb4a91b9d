/*
 * Describes where an event came from: network type, media type, platform, a target name with its
 * numeric id from the AppData dictionary, and a list of tag ids. targetId is kept in step with
 * target through AppData.index in the constructors, setTarget and decodeRaw, while decode reads
 * the id from the stream and looks up the name. Two binary layouts exist: encode and decode carry
 * enum ordinals, the target id and the tags, whereas encodeRaw and decodeRaw carry the ordinals
 * and the target as text with no tags. Equality and hash code depend on target alone.
 */
package me.teldedor.db.history;

import app.model.NetworkType;
import app.model.PlatformType;

import com.google.common.base.Joiner;
import com.google.common.collect.Sets;
import com.bridenia.rpc.dependency.Decoder;
import com.bridenia.rpc.dependency.Encoder;
import com.bridenia.rpc.dependency.Input;
import com.bridenia.rpc.dependency.LongCodec;
import com.bridenia.rpc.dependency.Output;
import com.bridenia.rpc.dependency.StringCodec;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import me.teldedor.base.enums.Platform;
import me.teldedor.db.Flattening;
import me.teldedor.dict.AppData;

public class Media implements Encoder<Media>, Decoder<Media>, Serializable, Flattening {
    NetworkType network = NetworkType.NULL;
    PlatformType mediaType = PlatformType.NULL;
    String target = "";
    int targetId = 0;
    Platform platform = Platform.na;
    List<Long> tags = new ArrayList<Long>();

    public Media() {
    }

    /**
     * Dictionary used both ways: index turns a target name into an int id and name turns an id
     * back into a name.
     */
    private AppData appData = AppData.getInstance();

    public Media(String network, PlatformType source, String target) {
        this.network = NetworkType.parseOrNull(network);
        this.mediaType = source;
        // A null target keeps the default empty string, so target is not null after construction;
        // other values are trimmed before being indexed.
        if (target != null) this.target = target.trim();
        targetId = appData.index(this.target);
    }

    // platforms whose name is used as the app target
    static final Set<String> platformAsApp = Sets.newHashSet("tencent_brand", "toutiao");


    public Media(String network, PlatformType source, String target, String platform) {
        this.network = NetworkType.parseOrNull(network);
        this.mediaType = source;
        if (target != null) this.target = target.trim();
        // For platforms listed in platformAsApp the platform name replaces whatever target was
        // passed, and targetId is then derived from that name.
        if (platformAsApp.contains(platform)) this.target = platform;
        targetId = appData.index(this.target);
        setPlatform(platform);
    }

    public void setNetwork(NetworkType network) {
        this.network = network;
    }

    public void setMediaType(PlatformType mediaType) {
        this.mediaType = mediaType;
    }

    public void setTarget(String target) {
        this.target = target;
        this.targetId = appData.index(target);
    }

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public List<Long> getTags() {
        return tags;
    }

    public void setTags(List<Long> tags) {
        this.tags = tags;
    }

    public void setPlatform(String platform) {
        this.platform = Platform.from(platform);
    }

    public NetworkType getNetwork() {
        return network;
    }

    public PlatformType getMediaType() {
        return mediaType;
    }

    public String getTarget() {
        return target;
    }

    public int getTargetId() {
        return targetId;
    }

    /**
     * Writes network, media type and platform ordinals, then the target text; tags and targetId
     * are not written, and decodeRaw must read the same order.
     */
    public void encodeRaw(Output out) {
        LongCodec.encode(network.ordinal(), out);
        LongCodec.encode(mediaType.ordinal(), out);
        LongCodec.encode(platform.ordinal(), out);
        StringCodec.encode(target, out);
    }

    public Media decodeRaw(Input in) {
        network = NetworkType.fromOrdinal((int) LongCodec.decode(in));
        mediaType = PlatformType.fromOrdinal((int) LongCodec.decode(in));
        platform = Platform.valueOf((int) LongCodec.decode(in));
        target = StringCodec.decode(in);
        // The id is recomputed from the decoded name instead of being read from the stream.
        targetId = appData.index(target);
        return this;
    }

    @Override
    public Media decode(Input in) {
        network = NetworkType.fromOrdinal((int) LongCodec.decode(in));
        mediaType = PlatformType.fromOrdinal((int) LongCodec.decode(in));
        platform = Platform.valueOf((int) LongCodec.decode(in));
        // In this layout the target travels as its dictionary id, so the name comes from
        // appData.name and matches only if the dictionary maps ids to the same names as when
        // encode ran.
        int appId = (int) LongCodec.decode(in);
        target = appData.name(appId);
        targetId = appId;
        // A size of zero or less leaves tags empty; otherwise each tag is read as one long.
        long size = LongCodec.decode(in);
        tags = new ArrayList<Long>();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                tags.add(LongCodec.decode(in));
            }
        }
        return this;
    }

    @Override
    public String[] flatten() {
        // Column order must match LABELS; tags are joined with commas, so tags [3, 7] become
        // "3,7".
        return new String[]{
                network.name(),
                platform.name(),
                mediaType.name(),
                target,
                Joiner.on(",").join(tags)
        };
    }

    public static final String[] LABELS = new String[]{"Network", "Platform", "Media Type", "Media Name", "Tags"};

    @Override
    public void encode(Output out) {
        LongCodec.encode(network.ordinal(), out);
        LongCodec.encode(mediaType.ordinal(), out);
        LongCodec.encode(platform.ordinal(), out);
        // The id is recomputed from target here rather than taken from targetId, so a target set
        // directly on the field still encodes its current id.
        LongCodec.encode(appData.index(target), out);
        LongCodec.encode(tags.size(), out);
        tags.forEach(tag -> LongCodec.encode(tag, out));
    }

    @Override
    public boolean equals(Object o) {
        // Only target is compared, so two instances with different network, platform or tags are
        // equal when their targets match; hashCode follows the same rule.
        if (!(o instanceof Media)) return false;
        Media media = (Media) o;
        return target.equals(media.target);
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
        sb.append(", sourceType=").append(mediaType);
        sb.append(", tags=").append(tags);
        sb.append(", target='").append(target).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
