/*
 * Turns bytes read from a ByteArrayReader into an object.
 */
package com.talvora.buffer;

public interface Deserializer {

    Object read(ByteArrayReader source);

}
