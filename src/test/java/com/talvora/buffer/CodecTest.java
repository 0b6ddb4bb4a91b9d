package com.talvora.buffer;

import com.bridenia.rpc.dependency.DecimalCodec;
import com.bridenia.rpc.dependency.IObj;
import com.bridenia.rpc.dependency.Input;
import com.bridenia.rpc.dependency.LongCodec;
import com.bridenia.rpc.dependency.Output;
import com.bridenia.rpc.dependency.StringCodec;
import com.google.common.base.Strings;
import com.google.common.hash.Hashing;

import java.io.File;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The compact binary codecs of both families: com.talvora.buffer and com.bridenia.rpc.dependency.
 */
public class CodecTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void zigZagVarintsRoundTripAndAgree() {
        assertArrayEquals(new byte[]{1}, VarInts.encodeZigZagLong(-1));
        assertArrayEquals(new byte[]{(byte) 0x80, 1}, VarInts.encodeVarLong(128));
        for (long v : new long[]{0, 1, -1, 63, -64, 300, Integer.MIN_VALUE, Long.MAX_VALUE, Long.MIN_VALUE}) {
            byte[] bytes = VarInts.encodeZigZagLong(v);
            assertTrue(bytes.length <= 9);
            assertEquals(v, VarInts.decodeZigZagLong(bytes));
            assertArrayEquals(bytes, LongCodec.encode(v));
            assertEquals(v, LongCodec.decode(bytes));
        }
        assertEquals(-1L, VarInts.decodeVarLong(VarInts.encodeVarLong(-1L)));
        assertEquals(-1L, LongCodec.decodeU(LongCodec.encodeU(-1L)));
    }

    @Test
    public void stringsRoundTripAndCompareByBytes() {
        // longer than the 64 KB first read, so the reader grows its array
        String text = "用户-" + Strings.repeat("abc", 30000);
        ByteArrayWriter writer = new ByteArrayWriter();
        StringCodec2.writeString(text, writer);
        StringCodec2.writeString("", writer);
        ByteArrayReader reader = new ByteArrayReader(writer.toByteArray());
        assertEquals(text, StringCodec2.readString(reader));
        assertEquals("", StringCodec2.readString(reader));
        assertEquals(0, reader.available());

        Output out = new Output();
        StringCodec.encode(text, out);
        assertArrayEquals(Arrays.copyOf(writer.toByteArray(), out.length()), out.toByteArray());
        assertEquals(text, StringCodec.decode(new Input(out.toByteArray())));

        assertEquals(-1, StringCodec2.compareBytes(source("ab"), source("b")));
        assertEquals(1, StringCodec2.compareBytes(source("abc"), source("ab")));
        assertEquals(0, StringCodec2.compareBytes(source("ab"), source("ab")));
        Output a = new Output(), b = new Output();
        StringCodec.encode("ab", a);
        StringCodec.encode("b", b);
        assertEquals(-1, StringCodec.compare(new Input(a.toByteArray()), new Input(b.toByteArray())));
    }

    private static ByteArrayReader source(String s) {
        ByteArrayWriter writer = new ByteArrayWriter();
        StringCodec2.writeString(s, writer);
        return new ByteArrayReader(writer.toByteArray());
    }

    @Test
    public void decimalsRoundTrip() {
        BigDecimal price = new BigDecimal("-1234.5678");
        assertEquals(price.setScale(6), DecimalCodec2.decodeDecimal(DecimalCodec2.encodeDecimal(price, 6), 6));
        assertEquals(price.setScale(6), DecimalCodec.decodeLong(DecimalCodec.encodeLong(price, 6), 6));
        BigDecimal big = new BigDecimal("123456789012345678901234.5");
        assertEquals(big, DecimalCodec2.decodeBigDecimal(DecimalCodec2.encodeBigDecimal(big, 1), 1));
        assertEquals(big, DecimalCodec.decodeBytes(DecimalCodec.encodeBytes(big, 1), 1));
        // the byte form rounds half up to its scale
        assertEquals(new BigDecimal("8.2"), DecimalCodec2.decodeBigDecimal(DecimalCodec2.encodeBigDecimal(new BigDecimal("8.15"), 1), 1));
        assertEquals(new BigDecimal("8.2"), DecimalCodec.decodeBytes(DecimalCodec.encodeBytes(new BigDecimal("8.15"), 1), 1));
        try {
            DecimalCodec2.encodeDecimal(big, 1);
            fail("more than 18 digits do not fit a long");
        } catch (IllegalArgumentException expected) {
        }
        try {
            DecimalCodec.encodeLong(big, 1);
            fail("more than 18 digits do not fit a long");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void pooledBuffersAreReused() {
        BufferPool pool = new BufferPool();
        byte[] buffer = pool.obtain(100);
        assertEquals(256, buffer.length);
        pool.recycle(buffer);
        assertEquals(1, pool.pooledCount(200));
        assertSame(buffer, pool.obtain(200));

        com.bridenia.rpc.dependency.BufferPool pool2 = new com.bridenia.rpc.dependency.BufferPool();
        byte[] buffer2 = pool2.getBuffer(1000);
        assertEquals(1024, buffer2.length);
        pool2.returnBuffer(buffer2);
        assertSame(buffer2, pool2.getBuffer(600));
    }

    @Test
    public void aSliceOfAFileIsRead() throws Exception {
        File file = folder.newFile("slice.bin");
        ByteArrayWriter writer = new ByteArrayWriter();
        writer.write(new byte[]{9, 9, 9});
        StringCodec2.writeString("inside", writer);
        writer.write((byte) 7);
        Files.write(file.toPath(), writer.toByteArray());

        try (RandomAccessSource source = RandomAccessSource.open(new RandomAccessFile(file, "r"))) {
            ByteArrayReader reader = ByteArrayReader.readFrom(source, 3, 7);
            assertEquals(7, reader.length());
            assertEquals("inside", StringCodec2.readString(reader));
            try {
                reader.readByte();
                fail("the slice ends before the last byte of the file");
            } catch (RuntimeException e) {
                assertEquals("Unexpected EOF!", e.getMessage());
            }
            Input input = Input.fromFile(source, 3, 7);
            assertEquals("inside", StringCodec.decode(input));
            try {
                ByteArrayReader.readFrom(source, 5, 100);
                fail("past the end of the file");
            } catch (RuntimeException e) {
                assertEquals("Unexpected EOF!", e.getMessage());
            }
        }
    }

    @Test
    public void indexedValuesSortNullsFirstThenByIndex() {
        List values = IndexedValue.indexAll(Arrays.asList("b", null, "a", "b"));
        Collections.sort(values);
        List sorted = new ArrayList(), indices = new ArrayList();
        IndexedValue.splitEntries(values, sorted, indices);
        assertEquals(Arrays.asList(null, "a", "b", "b"), sorted);
        assertEquals(Arrays.asList(1L, 2L, 0L, 3L), indices);

        List<IObj<String>> objs = IObj.to(Arrays.asList("b", null, "a", "b"));
        Collections.sort(objs);
        List<String> sorted2 = new ArrayList<>();
        List<Long> cursors = new ArrayList<>();
        IObj.separate(objs, sorted2, cursors);
        assertEquals(sorted, sorted2);
        assertEquals(indices, cursors);
    }

    @Test
    public void stringHashIsMurmur3OfTheChars() {
        for (String s : new String[]{"", "a", "ab", "用户画像", "hello world!"}) {
            assertEquals(s, Hashing.murmur3_32(104729).hashUnencodedChars(s).asInt(), Murmur3Hash.hashChars(s));
        }
    }
}
