/*
 * Hashes a CharSequence with the MurmurHash3 32-bit mixing steps, taking the UTF-16 chars in pairs
 * as 32-bit blocks. An odd last char is mixed in alone. The length is folded in as a byte count,
 * then a final avalanche spreads the bits. hashChars uses a fixed seed, hashCharsSeeded the
 * caller's.
 */
package com.talvora.buffer;

@SuppressWarnings({"PointlessArithmeticExpression", "WeakerAccess"})
public class Murmur3Hash {

    private static final int C1 = 0xcc9e2d51;
    private static final int C2 = 0x1b873593;
    private static final int R1 = 15;
    private static final int R2 = 13;
    private static final int M = 5;
    private static final int N = 0xe6546b64;

    private static final int DEFAULT_SEED = 104729;

    public static int hashChars(CharSequence s) {
        return hashCharsSeeded(s, DEFAULT_SEED);
    }

    public static int hashCharsSeeded(CharSequence s, int seed) {
        final int len = s.length();
        int h1 = seed;

        // step through the CharSequence 2 chars at a time
        for (int i = 1; i < len; i += 2) {
            // The earlier char fills the low 16 bits, e.g. for "ab" 'a' is low and 'b' high.
            int k1 = s.charAt(i - 1) | (s.charAt(i) << 16);
            k1 *= C1;
            k1 = Integer.rotateLeft(k1, R1);
            k1 *= C2;

            h1 ^= k1;
            h1 = Integer.rotateLeft(h1, R2);
            h1 = (h1 * M) + N;
        }

        // deal with any remaining characters
        if ((len & 1) == 1) {
            // The tail char is mixed into h1 without the rotate and multiply that full blocks get.
            int k1 = s.charAt(len - 1);
            k1 *= C1;
            k1 = Integer.rotateLeft(k1, R1);
            k1 *= C2;
            h1 ^= k1;
        }

        // Two bytes per char; for "abc", 3 << 1 = 6.
        h1 ^= len << 1;

        // final mix
        h1 ^= h1 >>> 16;
        h1 *= 0x85ebca6b;
        h1 ^= h1 >>> 13;
        h1 *= 0xc2b2ae35;
        h1 ^= h1 >>> 16;
        return h1;
    }
}
