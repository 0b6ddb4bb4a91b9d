/*
 * Derives a shard number and an integer id from a string key, and builds a fixed-width key string
 * from an id and a shard.
 */
package me.teldedor.uid;

import com.google.common.base.Strings;
import com.spotify.sparkey.HashType;

import me.teldedor.Constants;
import me.teldedor.utils.CRC32;

public class UidConfig {

    private static final int shardCount = Constants.CLUSTER_SHARD_NUM;

    private static final int shardSeed = 12093209;

    protected static int shard(String key, int shard) {
        // The seeded 64-bit hash of the key's bytes is reduced modulo the shard count. A negative
        // hash gives a remainder between -(shard-1) and 0, which abs folds back into 0..shard-1.
        int shardNo = (int) (HashType.HASH_64_BITS.hash(key.getBytes().length, key.getBytes(), shardSeed) % shard);
        return Math.abs(shardNo);
    }

    public static int shard(String key) {
        return shard(key, shardCount);
    }

    private static CRC32 crc32 = new CRC32();

    public static int uid(String key) {
        return crc32.checksum(key.getBytes());
    }

    public static String fakeKey(int uid, int shard) {
        // Writes the shard as two digits and Integer.MAX_VALUE - uid as thirty digits, e.g. uid 7
        // and shard 3 give "03" followed by 2147483640 zero-padded. For non-negative values a
        // larger uid gives a smaller number, which sorts first.
        return Strings.padStart(String.valueOf(shard), 2, '0')
                + Strings.padStart(String.valueOf(Integer.MAX_VALUE - uid), 30, '0');
    }

}
