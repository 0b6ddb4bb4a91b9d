/*
 * Variable-length and zigzag encodings of long values on byte sinks and sources, plus byte-array
 * versions. Zigzag maps small negative and positive numbers to small unsigned ones so they stay
 * short as varints.
 */
package com.talvora.buffer;

public class VarInts {

    // varint: 7 bits per byte, low bits first, high bit set while more bytes follow;
    // after 8 such bytes the ninth byte carries the remaining 8 bits as is
    public static void writeVarLong(long value, ByteSink sink) {
        long n = value;
        long u = n >>> 7;
        int size = 0;
        // At most eight continuation bytes hold 56 bits, and the final byte carries the top 8, so
        // any long fits in nine bytes and negatives always take nine. 300 gives AC 02.
        while (u != 0 && size++ < 8) {
            sink.write((byte) (n | 0x80));
            n = u;
            u = n >>> 7;
        }
        sink.write((byte) n);
    }

    public static long readVarLong(ByteSource source) {
        int size = 0;
        long value = 0;
        byte data = source.readByte();
        // A negative byte has its high bit set, meaning more bytes follow; the ninth byte is taken
        // whole.
        while (data < 0 && size < 8) {
            value |= (data & 0x7fl) << (7 * size++);
            data = source.readByte();
        }
        value |= (data & 0xffl) << (7 * size);
        return value;
    }

    public static byte[] encodeVarLong(long data) {
        ByteArrayWriter writer = new ByteArrayWriter(9);
        writeVarLong(data, writer);
        return writer.toByteArray();
    }

    public static long decodeVarLong(byte[] encoded) {
        return readVarLong(new ByteArrayReader(encoded));
    }

    public static void writeZigZagLong(long value, ByteSink sink) {
        writeVarLong(zigZagEncode(value), sink);
    }

    public static long readZigZagLong(ByteSource source) {
        return zigZagDecode(readVarLong(source));
    }

    public static byte[] encodeZigZagLong(long data) {
        return encodeVarLong(zigZagEncode(data));
    }

    public static long decodeZigZagLong(byte[] encoded) {
        return zigZagDecode(decodeVarLong(encoded));
    }

    public static long zigZagEncode(long value) {
        // -1 becomes 1, 1 becomes 2, -2 becomes 3.
        return (value << 1) ^ (value >> 63);
    }

    public static long zigZagDecode(long value) {
        // Undoes zigZagEncode: the low bit restores the sign, the rest the magnitude.
        return (value >>> 1) ^ -(value & 1);
    }
}
