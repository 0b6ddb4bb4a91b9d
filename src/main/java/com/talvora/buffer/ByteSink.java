/*
 * Destination for single bytes or array ranges.
 */
package com.talvora.buffer;

public interface ByteSink {

    void write(byte data);

    void write(byte[] buf, int offset, int length);

    /**
     * Writes the whole array.
     */
    default void write(byte[] buf) {
        write(buf, 0, buf.length);
    }
}
