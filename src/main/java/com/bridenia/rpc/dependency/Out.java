/*
 * Minimal byte sink written by LongCodec, StringCodec and DecimalCodec.
 */
package com.bridenia.rpc.dependency;

public interface Out {

	void write(byte b);

	void write(byte[] bytes, int off, int len);

	public default void write(byte[] bytes) {
		write(bytes, 0, bytes.length);
	}

}
