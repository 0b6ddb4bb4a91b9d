package com.spotify.sparkey;

import com.common.hash.Hash;

public enum HashType {
  HASH_64_BITS;

  public long hash(int keyLen, byte[] key, int seed) {
    return Hash.murmur3_64(key, keyLen, seed);
  }
}
