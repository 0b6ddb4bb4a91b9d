/*
 * Encodes BigDecimal values at a scale fixed by the caller, either as a zigzag varint of the
 * unscaled value or as a length-prefixed two's-complement byte array of any size. The scale itself
 * is never written, so decoding needs the same scale that was used to encode. Each encoder has an
 * overload returning a new array and each decoder one reading from an array.
 */
package com.bridenia.rpc.dependency;

import java.math.BigDecimal;
import java.math.BigInteger;

public class DecimalCodec {

	public static void encodeLong(BigDecimal data, int scale, Out out) {
		// setScale without a rounding mode throws ArithmeticException if digits would be lost
		// (1.25 at scale 1); scaling up, 12.3 at scale 2 becomes unscaled 1230.
		if (data.scale() != scale) {
			data = data.setScale(scale);
		}
		// Eighteen decimal digits always fit in a long, so longValue cannot truncate.
		O.required(data.precision() <= 18, "data.precision() <= 18");
		LongCodec.encode(data.unscaledValue().longValue(), out);
	}

	public static byte[] encodeLong(BigDecimal data, int scale) {
		Output out = new Output();
		encodeLong(data, scale, out);
		return out.toByteArray();
	}

	public static BigDecimal decodeLong(In in, int scale) {
		return BigDecimal.valueOf(LongCodec.decode(in), scale);
	}

	public static BigDecimal decodeLong(byte[] bytes, int scale) {
		return decodeLong(new Input(bytes), scale);
	}

	public static void encodeBytes(BigDecimal data, int scale, Out out) {
		if (data.scale() != scale) {
			data = data.setScale(scale, BigDecimal.ROUND_HALF_UP);
		}
		// toByteArray gives the minimal big-endian two's-complement form: unscaled 1230 becomes
		// 0x04 0xCE, written after the length 2.
		byte[] bs = data.unscaledValue().toByteArray();
		LongCodec.encodeU(bs.length, out);
		out.write(bs, 0, bs.length);
	}

	public static byte[] encodeBytes(BigDecimal data, int scale) {
		Output out = new Output();
		encodeBytes(data, scale, out);
		return out.toByteArray();
	}

	public static BigDecimal decodeBytes(In in, int scale) {
		byte[] bs = new byte[decodeLength(in)];
		in.read(bs);
		return new BigDecimal(new BigInteger(bs), scale);
	}

	public static BigDecimal decodeBytes(byte[] bytes, int scale) {
		return decodeBytes(new Input(bytes), scale);
	}

	private static int decodeLength(In in) {
		long len = LongCodec.decodeU(in);
		O.required(len >= 0 && len <= Integer.MAX_VALUE, "len >= 0 && len <= Integer.MAX_VALUE");
		// Only an Input knows how many bytes remain, so other In types skip this early check.
		if (in instanceof Input && len > ((Input) in).available()) {
			throw new RuntimeException("Unexpected EOF!");
		}
		return (int) len;
	}

}
