/*
 * Converts a signed byte to its unsigned value, from 0 to 255.
 */
package com.spotify.sparkey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Util {
  private static final Logger log = LoggerFactory.getLogger(Util.class);

  static int unsignedByte(byte b) {
    return b & 0xFF;
  }
}
