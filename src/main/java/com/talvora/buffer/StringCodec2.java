/*
 * Encodes strings as a varint byte count followed by their UTF-8 bytes. compareBytes orders two
 * encoded strings without decoding them.
 */
package com.talvora.buffer;

import java.nio.charset.Charset;
import java.util.Arrays;

@SuppressWarnings("WeakerAccess")
public class StringCodec2 {

    private static final Charset UTF8 = Charset.forName("utf-8");

    public static void writeString(String data, ByteSink sink) {
        byte[] buf = data.getBytes(UTF8);
        VarInts.writeVarLong(buf.length, sink);
        sink.write(buf);
    }

    public static String readString(ByteSource source) {
        byte[] buf = readPrefixedBytes(source);
        return new String(buf, UTF8);
    }

    // reads a varint length followed by that many bytes, growing the array as data arrives
    private static byte[] readPrefixedBytes(ByteSource source) {
        long length = VarInts.readVarLong(source);
        Preconditions.checkArgument(length >= 0 && length <= Integer.MAX_VALUE, "length >= 0 && length <= Integer.MAX_VALUE");
        // Starts at most 64 KiB and doubles up to length after each full read, so a large declared
        // length is not allocated before its bytes arrive.
        byte[] buf = new byte[(int) Math.min(length, 64 * 1024)];
        int filled = 0;
        while (filled < length) {
            if (filled == buf.length) {
                buf = Arrays.copyOf(buf, (int) Math.min(length, (long) buf.length * 2));
            }
            int n = buf.length - filled;
            source.readBytes(buf, filled, n);
            filled += n;
        }
        return buf;
    }

    /**
     * Reads both length prefixes, then bytes in step until they differ, so on a mismatch both
     * sources are left partway through their values. A shorter prefix sorts first, e.g. "ab"
     * before "abc".
     */
    public static int compareBytes(ByteSource a, ByteSource b) {
        int as = (int) VarInts.readVarLong(a);
        int bs = (int) VarInts.readVarLong(b);
        int min = Math.min(as, bs);
        for (int i = 0; i < min; i++) {
            // Unsigned bytes keep UTF-8 in code point order: 0xC3 from 'é' is 195 and above 'z' at
            // 122, though as a signed byte it is -61.
            int cb0 = 0xff & a.readByte();
            int cb1 = 0xff & b.readByte();
            if (cb0 < cb1) {
                return -1;
            } else if (cb0 > cb1) {
                return 1;
            }
        }
        return as < bs ? -1 : as == bs ? 0 : 1;
    }
}
