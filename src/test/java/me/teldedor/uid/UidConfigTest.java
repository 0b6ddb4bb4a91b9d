package me.teldedor.uid;

import app.session.SessionCache;

import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import me.teldedor.db.history.UidHistory;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UidConfigTest {

    static final String KEY = "0a1b2c3d4e5f60718293a4b5c6d7e8f9";

    @Test
    public void shardIsMurmur3OfTheKeyModuloSixty() {
        for (String key : new String[]{KEY, "x", "key-with-length-of-thirty-one!!", "", "用户-1", "用户-2"}) {
            long hash = Hashing.murmur3_128(12093209).hashBytes(key.getBytes(StandardCharsets.UTF_8)).asLong();
            assertEquals(key, Math.abs((int) (hash % 60)), UidConfig.shard(key));
        }
    }

    @Test
    public void uidIsTheKeysCrc32AndBothHistoriesTakeIt() {
        CRC32 crc32 = new CRC32();
        crc32.update(KEY.getBytes(StandardCharsets.UTF_8));
        assertEquals((int) crc32.getValue(), UidConfig.uid(KEY));
        assertEquals(UidConfig.uid(KEY), new SessionCache(KEY).getUid());
        assertEquals(UidConfig.uid(KEY), new UidHistory(KEY).getUid());
    }

    @Test
    public void fakeKeyIsShardThenComplementOfUid() {
        String key = UidConfig.fakeKey(12345, 7);
        assertEquals(32, key.length());
        assertEquals("07", key.substring(0, 2));
        assertEquals(12345, Integer.MAX_VALUE - Long.parseLong(key.substring(2)));
    }
}
