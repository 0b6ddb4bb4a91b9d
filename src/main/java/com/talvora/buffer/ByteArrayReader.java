/*
 * Reads bytes sequentially from a window of a byte array, from first up to last, with a movable
 * cursor. readFrom seeks a RandomAccessSource, fills a pooled array and wraps just the requested
 * length. release hands the array to the shared pool and exhausts the reader, so it must be the
 * last call.
 */
package com.talvora.buffer;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

public class ByteArrayReader implements ByteSource {

    private static final BufferPool pool = BufferPool.SHARED;

    private final int first;
    private final int last;

    private byte[] buffer;
    private int cursor;

    public ByteArrayReader(byte[] buffer) {
        this.buffer = buffer;
        this.cursor = 0;
        this.first = 0;
        this.last = buffer.length;
    }

    /**
     * The window starts at cursor and spans length bytes, so the cursor can later be moved back
     * only as far as this start.
     */
    public ByteArrayReader(byte[] buffer, int cursor, int length) {
        Preconditions.checkArgument(cursor >= 0 && cursor <= buffer.length, "cursor >= 0 && cursor <= buf.length");
        Preconditions.checkArgument(length >= 0 && length <= buffer.length - cursor, "length >= 0 && length <= buf.length - cursor");
        this.buffer = buffer;
        this.cursor = cursor;
        this.first = cursor;
        this.last = cursor + length;
    }

    public static ByteArrayReader readFrom(RandomAccessSource source, long offset, int length) throws IOException {
        try {
            source.seek(offset);
            // The pooled array may be larger than length, so the reader is bounded by length
            // rather than by the array's size.
            byte[] buffer = pool.obtain(length);
            source.readFully(buffer, 0, length);
            return new ByteArrayReader(buffer, 0, length);

        } catch (EOFException e) {
            // A short read becomes an unchecked exception, matching readByte and readBytes.
            throw new RuntimeException("Unexpected EOF!");
        }
    }

    @Override
    public byte readByte() {
        if (cursor >= last) {
            throw new RuntimeException("Unexpected EOF!");
        }
        return buffer[cursor++];
    }

    @Override
    public void readFully(byte[] buf) {
        readBytes(buf, 0, buf.length);
    }

    @Override
    public void readBytes(byte[] buf, int offset, int length) {
        // Checked before copying, so a failed read leaves the cursor where it was.
        if (cursor + length > last) {
            throw new RuntimeException("Unexpected EOF!");
        }
        System.arraycopy(buffer, cursor, buf, offset, length);
        cursor += length;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        // last itself is allowed and leaves nothing available.
        if (cursor < first || cursor > last) {
            Preconditions.fail("cursor >= " + first + " && cursor <= " + last);
        }
        this.cursor = cursor;
    }

    public int length() {
        return last - first;
    }

    public int available() {
        return last - cursor;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    // from first to last
    public byte[] toByteArray() {
        return Arrays.copyOfRange(buffer, first, last);
    }

    /**
     * The array goes to the shared pool even when the caller supplied it, so neither the caller
     * nor getBuffer users may touch it afterwards. Moving the cursor to last makes any further
     * read fail as EOF.
     */
    public void release() {
        if (buffer != null) {
            pool.recycle(buffer);
        }
        buffer = null;
        cursor = last;
    }
}
