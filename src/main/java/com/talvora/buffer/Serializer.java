/*
 * Writes an object's bytes into a ByteArrayWriter.
 */
package com.talvora.buffer;

public interface Serializer {

    void write(ByteArrayWriter sink);
}
