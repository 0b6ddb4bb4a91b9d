/*
 * Source for reading single bytes or into array ranges.
 */
package com.talvora.buffer;

public interface ByteSource {

    byte readByte();

    void readBytes(byte[] buf, int offset, int length); // offset -> buf.offset

    /**
     * Fills the whole array.
     */
    default void readFully(byte[] buf) {
        readBytes(buf, 0, buf.length);
    }

}
