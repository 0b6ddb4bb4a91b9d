/*
 * Minimal byte source read by LongCodec, StringCodec and DecimalCodec.
 */
package com.bridenia.rpc.dependency;

public interface In {

	byte read();

	void read(byte[] bytes, int off, int len);

	default void read(byte[] bytes) {
		read(bytes, 0, bytes.length);
	}

}
