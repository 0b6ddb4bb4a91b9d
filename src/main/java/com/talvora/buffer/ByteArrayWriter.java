/*
 * Accumulates written bytes in a pooled array that is swapped for a larger pooled one whenever a
 * write would overflow it. length counts the valid bytes; the array beyond it is spare capacity.
 * toByteArray copies the valid bytes out, and release returns the array to the shared pool.
 */
package com.talvora.buffer;

import java.util.Arrays;

public class ByteArrayWriter implements ByteSink {

    private static final BufferPool pool = BufferPool.SHARED;

    private byte[] buffer;
    private int length;

    public ByteArrayWriter() {
        this(16);
    }

    public ByteArrayWriter(int size) {
        this.buffer = pool.obtain(size);
    }

    public int length() {
        return length;
    }

    /**
     * Can shrink or extend the valid length, but only within the current capacity; extending
     * exposes whatever bytes the array already held.
     */
    public void length(int i) {
        Preconditions.checkArgument(i >= 0, "i >= 0");
        if (i > buffer.length) {
            Preconditions.fail("i <= " + buffer.length);
        }
        length = i;
    }

    /**
     * The internal array, replaced on growth and given away by release, so a reference is valid
     * only until one of those.
     */
    public byte[] getBuffer() {
        return buffer;
    }

    @Override
    public void write(byte data) {
        grow(length + 1);
        buffer[length] = data;
        length++;
    }

    @Override
    public void write(byte[] buf, int offset, int length) {
        // this.length is the field; the parameter length is the count to copy.
        grow(this.length + length);
        System.arraycopy(buf, offset, buffer, this.length, length);
        this.length += length;
    }

    @Override
    public void write(byte[] buf) {
        write(buf, 0, buf.length);
    }

    public byte[] toByteArray() {
        return Arrays.copyOfRange(buffer, 0, length);
    }

    /**
     * Capacity follows the pool's bucket sizes: the default 16 bytes grows to 64 on the 17th byte.
     * The whole old array is copied before it goes back to the pool.
     */
    private void grow(int requireSize) {
        if (requireSize > buffer.length) {
            byte[] newBuffer = pool.obtain(requireSize);
            System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
            pool.recycle(buffer);
            buffer = newBuffer;
        }
    }

    public void release() {
        if (buffer != null) {
            pool.recycle(buffer);
        }
        buffer = null;
        length = 0;
    }

}
