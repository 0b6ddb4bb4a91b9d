/*
 * Encodes strings as a varint byte count followed by their UTF-8 bytes. compare orders two such
 * encodings directly from their streams without building strings.
 */
package com.bridenia.rpc.dependency;

import java.nio.charset.Charset;

public class StringCodec {

	private static final Charset utf8 = Charset.forName("utf-8");

	public static void encode(String data, Out out) {
		byte[] bytes = data.getBytes(utf8);
		LongCodec.encodeU(bytes.length, out);
		out.write(bytes);
	}

	public static String decode(In in) {
		int len = decodeLength(in);
		byte[] bytes = new byte[len];
		in.read(bytes);
		return new String(bytes, utf8);
	}

	private static int decodeLength(In in) {
		long len = LongCodec.decodeU(in);
		O.required(len >= 0 && len <= Integer.MAX_VALUE, "len >= 0 && len <= Integer.MAX_VALUE");
		if (in instanceof Input && len > ((Input) in).available()) {
			throw new RuntimeException("Unexpected EOF!");
		}
		return (int) len;
	}

	/**
	 * Compares bytes as unsigned values and, on a shared prefix, puts the shorter first (ab before
	 * abc). It returns at the first differing byte, leaving both streams mid-string.
	 */
	public static int compare(In in1, In in2) {
		int len1 = (int) LongCodec.decodeU(in1);
		int len2 = (int) LongCodec.decodeU(in2);
		int lim = Math.min(len1, len2);
		for (int i = 0; i < lim; i++) {
			int c1 = 0xFF & in1.read();
			int c2 = 0xFF & in2.read();
			if (c1 < c2) {
				return -1;
			} else if (c1 > c2) {
				return 1;
			}
		}
		return len1 < len2 ? -1 : ((len1 == len2) ? 0 : 1);
	}

}
