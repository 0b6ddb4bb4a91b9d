/*
 * Reads bytes in order from a window of an array, from first up to but not including last,
 * advancing a cursor. Any read that would pass last throws Unexpected EOF. fromFile fills a pooled
 * buffer from a RandomAccessSource, and returnBuf hands that buffer back to BufferPool when the
 * caller is done.
 */
package com.bridenia.rpc.dependency;

import com.talvora.buffer.RandomAccessSource;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

public class Input implements In {

	private static final BufferPool pool = BufferPool.instance;

	private final int first;
	private final int last;
	private byte[] buf;
	private int cursor;

	public Input(byte[] buf) {
		this.buf = buf;
		this.cursor = 0;
		this.first = 0;
		this.last = this.buf.length;
	}

	public Input(byte[] buf, int cursor, int length) {
		O.required(cursor >= 0 && cursor <= buf.length, "cursor >= 0 && cursor <= buf.length");
		O.required(length >= 0 && length <= buf.length - cursor,
				"length >= 0 && length <= buf.length - cursor");
		this.buf = buf;
		this.cursor = cursor;
		this.first = cursor;
		// last is exclusive: for a 10-byte buf, cursor 2 and length 5, reads cover indices 2
		// through 6.
		this.last = length + cursor;
	}

	public static Input fromFile(RandomAccessSource in, long offset, int length) throws IOException {
		try {
			in.seek(offset);

			// The pooled array can be longer than requested (100 bytes arrive in a 256-byte
			// array), so the window is limited to length.
			byte[] buf = pool.getBuffer(length);
			in.readFully(buf, 0, length);

			return new Input(buf, 0, length);
		} catch (EOFException e) {
			throw new RuntimeException("Unexpected EOF!");
		}
	}

	@Override
	public byte read() {
		if (cursor >= last) {
			throw new RuntimeException("Unexpected EOF!");
		}
		return buf[cursor++];
	}

	@Override
	public void read(byte[] bytes) {
		read(bytes, 0, bytes.length);
	}

	@Override
	public void read(byte[] bytes, int off, int len) {
		// Checking before copying leaves the cursor unchanged when a read would overrun.
		if (cursor + len > last) {
			throw new RuntimeException("Unexpected EOF!");
		}
		System.arraycopy(buf, cursor, bytes, off, len);
		cursor += len;
	}

	public int cursor() {
		return cursor;
	}

	public void cursor(int cursor) {
		// Setting the cursor to last is allowed and leaves nothing available.
		if (cursor < this.first || cursor > this.last) {
			O.required("cursor >= " + this.first + " && cursor <= " + this.last);
		}
		this.cursor = cursor;
	}

	public int length() {
		return last - first;
	}

	public int available() {
		return last - cursor;
	}

	public byte[] buf() {
		return buf;
	}

	public byte[] toByteArray() {
		// Copies just the window, not the possibly larger backing array.
		return Arrays.copyOfRange(buf, first, last);
	}

	public void returnBuf() {
		if (buf != null) {
			pool.returnBuffer(buf);
		}
		buf = null;
		// With the cursor at last, available() is zero and read() throws EOF without touching the
		// released array.
		cursor = last;
	}

}
