/*
 * Computes 32-bit and 64-bit MurmurHash3 values over the first length bytes of an array. Input is
 * read as little-endian blocks mixed into the state, then a zero-padded tail of leftover bytes is
 * folded in, and a final step mixes in length and scrambles the result. Bytes past length are
 * ignored, so a larger reused buffer hashes the same as its trimmed copy. Only murmur3_64 is
 * public; murmur3_32 is visible within the package.
 */
package com.common.hash;

/**
 * Non-cryptographic MurmurHash3 hash functions.
 */
public final class Hash {

	/** Returns the MurmurHash3_x86_32 hash. */
	static int murmur3_32(byte[] data, int length, int seed) {

		// The seed is the initial state, letting callers vary the result for the same bytes.
		int h1 = seed;

		// body
		int c1 = 0xcc9e2d51;
		int c2 = 0x1b873593;
		// Counts whole 4-byte blocks: for length 11 there are 2, covering bytes 0 to 7, and the
		// tail holds bytes 8 to 10.
		int iterations = length / 4;

		for (int step = 0; step < iterations; step++) {
			int k1 = readIntLittleEndian(data, step * 4);

			k1 *= c1;
			k1 = Integer.rotateLeft(k1, 15);
			k1 *= c2;

			h1 ^= k1;
			h1 = Integer.rotateLeft(h1, 13);
			h1 = h1 * 5 + 0xe6546b64;
		}

		// tail
		int k1 = 0;
		int tail = iterations * 4;

		// The low two bits give the tail size; cases fall through, packing three leftover bytes
		// with the first one lowest, then mixing them once like a block.
		switch (length & 0x03) {
			case 3:
				k1 = (UnsignedBytes.toUnsigned(data[tail + 2]) & 0xff) << 16;
				// fallthrough
			case 2:
				k1 |= (UnsignedBytes.toUnsigned(data[tail + 1]) & 0xff) << 8;
				// fallthrough
			case 1:
				k1 |= (UnsignedBytes.toUnsigned(data[tail]) & 0xff);
				k1 *= c1;
				k1 = Integer.rotateLeft(k1, 15);
				k1 *= c2;
				h1 ^= k1;
		}

		// finalize
		h1 ^= length;

		return fmix32(h1);
	}

	/**
	 * Every step is invertible (xor with a right shift, multiplication by an odd constant), so
	 * distinct states stay distinct after finalizing.
	 */
	private static int fmix32(int hash) {
		hash ^= hash >>> 16;
		hash *= 0x85ebca6b;
		hash ^= hash >>> 13;
		hash *= 0xc2b2ae35;
		hash ^= hash >>> 16;
		return hash;
	}

	/**
	 * Puts the first byte lowest: bytes 01 02 03 04 give 0x04030201.
	 */
	private static int readIntLittleEndian(byte[] data, int offset) {
		return (UnsignedBytes.toUnsigned(data[offset]) & 0xff)
		    | ((UnsignedBytes.toUnsigned(data[offset + 1]) & 0xff) << 8)
		    | ((UnsignedBytes.toUnsigned(data[offset + 2]) & 0xff) << 16)
		    | ((UnsignedBytes.toUnsigned(data[offset + 3]) & 0xff) << 24);
	}

	/**
	 * index counts 8-byte words, so index 3 reads bytes 24 to 31; masking each half to 32 bits
	 * keeps the low int's sign from spilling into the high half.
	 */
	private static long readLongLittleEndian(byte[] data, int index) {
		return readIntLittleEndian(data, index * 8) & 0xffffffffl
		    | ((readIntLittleEndian(data, index * 8 + 4) & 0xffffffffl) << 32);
	}

	private static long fmix64(long hash) {
		hash ^= hash >>> 33;
		hash *= 0xff51afd7ed558ccdl;
		hash ^= hash >>> 33;
		hash *= 0xc4ceb9fe1a85ec53l;
		hash ^= hash >>> 33;
		return hash;
	}

	/** Returns the first 64 bits of the MurmurHash3_x64_128 hash. */
	public static long murmur3_64(byte[] input, int length, int seed) {

		// Masking treats the int seed as unsigned, so a seed of -1 starts both halves at
		// 0xffffffff rather than 64 one bits.
		long a = seed & 0xffffffffL;
		long b = a;

		// body
		long k1 = -8663945395140668459L;
		long k2 = 5545529020109919103L;
		// Each iteration takes 16 bytes as two longs: step 1 reads words 2 and 3, bytes 16 to 31.
		int iterations = length / 16;

		for (int step = 0; step < iterations; step++) {
			long x = readLongLittleEndian(input, step * 2);
			long y = readLongLittleEndian(input, step * 2 + 1);

			a = (Long.rotateLeft(a ^ (Long.rotateLeft(x * k1, 31) * k2), 27) + b) * 5L + 1390208809L;
			// This uses the a just computed, so the two updates must stay in this order.
			b = (Long.rotateLeft(b ^ (Long.rotateLeft(y * k2, 33) * k1), 31) + a) * 5L + 944331445L;
		}

		// tail
		long k = 0;
		int tail = iterations * 16;

		// Leftover bytes 8 to 14 build k for b, mixed at case 9; case 8 then reassigns k instead
		// of or-ing, so bytes 0 to 7 start fresh and are mixed into a at case 1. For length 19 the
		// tail is bytes 16 to 18, entering at case 3.
		switch (length & 0x0f) {
			case 15:
				k = (UnsignedBytes.toUnsigned(input[tail + 14]) & 0xffl) << 48;
				// fallthrough
			case 14:
				k |= (UnsignedBytes.toUnsigned(input[tail + 13]) & 0xffl) << 40;
				// fallthrough
			case 13:
				k |= (UnsignedBytes.toUnsigned(input[tail + 12]) & 0xffl) << 32;
				// fallthrough
			case 12:
				k |= (UnsignedBytes.toUnsigned(input[tail + 11]) & 0xffl) << 24;
				// fallthrough
			case 11:
				k |= (UnsignedBytes.toUnsigned(input[tail + 10]) & 0xffl) << 16;
				// fallthrough
			case 10:
				k |= (UnsignedBytes.toUnsigned(input[tail + 9]) & 0xffl) << 8;
				// fallthrough
			case 9:
				k |= (UnsignedBytes.toUnsigned(input[tail + 8]) & 0xffl) << 0;
				b ^= Long.rotateLeft(k * k2, 33) * k1;
				// fallthrough
			case 8:
				k = (UnsignedBytes.toUnsigned(input[tail + 7]) & 0xffl) << 56;
				// fallthrough
			case 7:
				k |= (UnsignedBytes.toUnsigned(input[tail + 6]) & 0xffl) << 48;
				// fallthrough
			case 6:
				k |= (UnsignedBytes.toUnsigned(input[tail + 5]) & 0xffl) << 40;
				// fallthrough
			case 5:
				k |= (UnsignedBytes.toUnsigned(input[tail + 4]) & 0xffl) << 32;
				// fallthrough
			case 4:
				k |= (UnsignedBytes.toUnsigned(input[tail + 3]) & 0xffl) << 24;
				// fallthrough
			case 3:
				k |= (UnsignedBytes.toUnsigned(input[tail + 2]) & 0xffl) << 16;
				// fallthrough
			case 2:
				k |= (UnsignedBytes.toUnsigned(input[tail + 1]) & 0xffl) << 8;
				// fallthrough
			case 1:
				k |= (UnsignedBytes.toUnsigned(input[tail + 0]) & 0xffl) << 0;
				a ^= Long.rotateLeft(k * k1, 31) * k2;
				// fallthrough
		}

		// finalize
		a ^= length;
		b ^= length;
		// Each half absorbs the other before and after fmix64, so the returned a depends on both
		// lanes.
		a += b;
		b += a;
		a = fmix64(a);
		b = fmix64(b);
		a += b;
		b += a;

		return a;
	}

}
