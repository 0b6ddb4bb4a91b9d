package com.common.hash;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers that treat {@code byte} values as unsigned.
 */
public final class UnsignedBytes {

	private static final Logger LOG = LoggerFactory
	    .getLogger(UnsignedBytes.class);

	/**
	 * Returns the value of the given byte as an integer, when treated as
	 * unsigned. That is, returns {@code value + 256}, if {@code value} is
	 * negative; {@code value} itself, otherwise.
	 */
	static int toUnsigned(byte value) {
		// The mask drops sign extension, giving 0 to 255. For example, (byte) -1 gives 255.
		return value & 0xFF;
	}

}
