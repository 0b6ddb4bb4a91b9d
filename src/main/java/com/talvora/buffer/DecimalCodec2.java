/*
 * Encodes decimals for a fixed scale that is not stored, so readers must pass the scale the writer
 * used. DECIMAL(18, x) values are the zigzag varint of the unscaled long. DECIMAL(p, x) values are
 * a varint byte count and then the unscaled value's two's-complement bytes.
 */
package com.talvora.buffer;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;

@SuppressWarnings("WeakerAccess")
public class DecimalCodec2 {

    // DECIMAL(18, x)
    public static void writeDecimal(BigDecimal data, int scale, ByteSink sink) {
        // setScale without rounding throws ArithmeticException when digits would be lost.
        if (data.scale() != scale) {
            data = data.setScale(scale);
        }
        // At most 18 digits keeps the unscaled value within a long. For example, 12.34 at scale 2
        // has unscaled 1234, zigzag 2468, written as bytes A4 13.
        Preconditions.checkArgument(data.precision() <= 18, "data.precision() <= 18");
        VarInts.writeZigZagLong(data.unscaledValue().longValue(), sink);
    }

    // DECIMAL(18, x)
    public static byte[] encodeDecimal(BigDecimal data, int scale) {
        ByteArrayWriter writer = new ByteArrayWriter();
        writeDecimal(data, scale, writer);
        return writer.toByteArray();
    }

    // DECIMAL(18, x)
    public static BigDecimal readDecimal(ByteSource source, int scale) {
        long unscaledVal = VarInts.readZigZagLong(source);
        return BigDecimal.valueOf(unscaledVal, scale);
    }

    // DECIMAL(18, x)
    public static BigDecimal decodeDecimal(byte[] data, int scale) {
        return readDecimal(new ByteArrayReader(data), scale);
    }

    // DECIMAL(p, x)
    public static void writeBigDecimal(BigDecimal data, int scale, ByteSink sink) {
        if (data.scale() != scale) {
            // Unlike writeDecimal, extra digits are rounded half up instead of failing.
            data = data.setScale(scale, BigDecimal.ROUND_HALF_UP);
        }
        // Big-endian two's complement with a sign bit, always at least one byte; e.g. 1.5 at scale
        // 2 is 150, giving 00 96 after the length 02.
        byte[] unscaledValBytes = data.unscaledValue().toByteArray();
        VarInts.writeVarLong(unscaledValBytes.length, sink);
        sink.write(unscaledValBytes, 0, unscaledValBytes.length);
    }

    // DECIMAL(p, x)
    public static byte[] encodeBigDecimal(BigDecimal data, int scale) {
        ByteArrayWriter writer = new ByteArrayWriter();
        writeBigDecimal(data, scale, writer);
        return writer.toByteArray();
    }

    // DECIMAL(p, x)
    public static BigDecimal readBigDecimal(ByteSource source, int scale) {
        byte[] unscaledValBytes = readPrefixedBytes(source);
        // A zero-length array would make the BigInteger constructor throw, but writeBigDecimal
        // never produces one.
        BigInteger unscaledVal = new BigInteger(unscaledValBytes);
        return new BigDecimal(unscaledVal, scale);
    }

    // reads a varint length followed by that many bytes, growing the array as data arrives
    private static byte[] readPrefixedBytes(ByteSource source) {
        long len = VarInts.readVarLong(source);
        Preconditions.checkArgument(len >= 0 && len <= Integer.MAX_VALUE, "len >= 0 && len <= Integer.MAX_VALUE");
        // Starts at most 64 KiB and doubles up to len after each full read, so a large declared
        // length is not allocated before its bytes arrive. For 200000: 65536, then 131072, then
        // 200000.
        byte[] buf = new byte[(int) Math.min(len, 64 * 1024)];
        int filled = 0;
        while (filled < len) {
            if (filled == buf.length) {
                buf = Arrays.copyOf(buf, (int) Math.min(len, (long) buf.length * 2));
            }
            int n = buf.length - filled;
            source.readBytes(buf, filled, n);
            filled += n;
        }
        return buf;
    }

    // DECIMAL(p, x)
    public static BigDecimal decodeBigDecimal(byte[] data, int scale) {
        return readBigDecimal(new ByteArrayReader(data), scale);
    }
}
