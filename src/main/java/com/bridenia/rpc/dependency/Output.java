/*
 * Collects written bytes in a growable array taken from BufferPool. length counts bytes written,
 * while the array may be larger. toByteArray copies the written prefix, and after returnBuf
 * releases the array the object must not be written again.
 */
package com.bridenia.rpc.dependency;

import java.util.Arrays;

public class Output implements Out {

	private static final BufferPool pool = BufferPool.instance;

	private byte[] buf;
	private int length;

	public Output() {
		this(16);
	}

	public Output(int capacity) {
		this.buf = pool.getBuffer(capacity);
	}

	public int length() {
		return length;
	}

	public void length(int i) {
		O.required(i >= 0, "i >= 0");
		// Length may move only within the current array, for instance to rewind and overwrite.
		if (i > this.buf.length) {
			O.required("i <= " + this.buf.length);
		}
		this.length = i;
	}

	public byte[] buf() {
		return this.buf;
	}

	@Override
	public void write(byte b) {
		grow(length + 1);
		buf[length] = b;
		length++;
	}

	@Override
	public void write(byte[] bytes, int off, int len) {
		grow(length + len);
		System.arraycopy(bytes, off, buf, length, len);
		length += len;
	}

	@Override
	public void write(byte[] bytes) {
		write(bytes, 0, bytes.length);
	}

	public byte[] toByteArray() {
		return Arrays.copyOfRange(buf, 0, length);
	}

	private void grow(int capacity) {
		// The pool rounds the request to a bucket, so a 16-byte buffer writing its 17th byte moves
		// to a 64-byte array and the old one goes back to the pool.
		if (capacity > buf.length) {
			byte[] nb = pool.getBuffer(capacity);
			System.arraycopy(buf, 0, nb, 0, buf.length);
			pool.returnBuffer(buf);
			buf = nb;
		}
	}

	public void returnBuf() {
		if (buf != null) {
			pool.returnBuffer(buf);
		}
		buf = null;
		length = 0;
	}

}
