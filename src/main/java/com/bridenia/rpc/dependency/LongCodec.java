/*
 * Writes and reads longs as little-endian base-128 varints, seven bits per byte with the high bit
 * marking that more follow. encode and decode first pass signed values through zigzag so small
 * magnitudes stay short. The byte-array overloads wrap the stream forms.
 */
package com.bridenia.rpc.dependency;

public class LongCodec {

	public static void encodeU(long data, Out out) {
		long v = data;
		// At most eight continuation bytes are written, then a ninth carries the top eight bits
		// whole, so any long fits in nine bytes; 300 encodes as 0xAC 0x02.
		for (int i = 0; (v >>> 7) != 0 && i++ < 8; v >>>= 7) {
			// 0 < i < 8
			out.write((byte) (v | 0x80));
		}
		out.write((byte) v);
	}

	public static long decodeU(In in) {
		long c;
		long ret = 0L;

		int i;
		for (i = 0, c = in.read(); c < 0 && i < 8; c = in.read()) {
			// 0 < i < 8
			ret |= ((c & 0x7F) << (7 * i++));
		}

		// read() sign-extends, so the last byte is masked with 0xFF; in a ninth byte all eight
		// bits count.
		ret |= ((0xFF & c) << (7 * i));
		return ret;
	}

	public static byte[] encodeU(long data) {
		Output out = new Output(9);
		encodeU(data, out);
		return out.toByteArray();
	}

	public static long decodeU(byte[] bytes) {
		return decodeU(new Input(bytes));
	}

	public static void encode(long data, Out out) {
		encodeU(zig(data), out);
	}

	public static long decode(In in) {
		return zag(decodeU(in));
	}

	public static byte[] encode(long data) {
		return encodeU(zig(data));
	}

	public static long decode(byte[] bytes) {
		return zag(decodeU(bytes));
	}

	public static long zig(long data) {
		// Example: 0 maps to 0, -1 to 1, 1 to 2, -2 to 3.
		return (data << 1) ^ (data >> 63);
	}

	public static long zag(long data) {
		return (data >>> 1) ^ -(data & 1);
	}

}
