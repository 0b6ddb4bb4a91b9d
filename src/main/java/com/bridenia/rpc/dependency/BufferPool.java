/*
 * Recycles byte arrays through one process-wide pool: getBuffer rounds a requested size up to a
 * power-of-four bucket and returns a pooled array of that length or a new one. returnBuffer files
 * an array under its exact length in a per-length queue. Arrays are held through soft references,
 * so the garbage collector may reclaim idle ones and a lookup can find only cleared entries.
 */
package com.bridenia.rpc.dependency;

import java.lang.ref.SoftReference;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

public class BufferPool {

	public static final BufferPool instance = new BufferPool();

	/**
	 * Keyed by exact array length; getBuffer looks up only rounded bucket sizes, so it reuses only
	 * arrays whose length equals a bucket.
	 */
	private final ConcurrentMap<Integer, Queue<SoftReference<byte[]>>> buffersBySize = new ConcurrentHashMap<>();

	/**
	 * Example: 17 gives 64 and 1024 stays 1024; anything up to 16, including zero or negative,
	 * gives 16, and sizes above 268435456 pass through unchanged.
	 */
	private int adjustSize(int size) {
		if (size <= 16) {
			return 16;
		}
		if (size <= 64) {
			return 64;
		}
		if (size <= 256) {
			return 256;
		}
		if (size <= 1024) {
			return 1024;
		}
		if (size <= 4096) {
			return 4096;
		}
		if (size <= 16384) {
			return 16384;
		}
		if (size <= 65536) {
			return 65536;
		}
		if (size <= 262144) {
			return 262144;
		}
		if (size <= 1048576) {
			return 1048576;
		}
		if (size <= 4194304) {
			return 4194304;
		}
		if (size <= 16777216) {
			return 16777216;
		}
		if (size <= 67108864) {
			return 67108864;
		}
		if (size <= 268435456) {
			return 268435456;
		}

		return size;
	}

	public byte[] getBuffer(int size) {
		size = adjustSize(size);
		Queue<SoftReference<byte[]>> list = buffersBySize.get(size);
		if (list == null) {
			return new byte[size];
		} else {
			SoftReference<byte[]> ref;
			// Skips references whose arrays have already been cleared until a live one turns up; a
			// reused array still holds its previous user's bytes.
			while ((ref = list.poll()) != null) {
				byte[] b = ref.get();
				if (b != null) {
					return b;
				}
			}
			return new byte[size];
		}
	}

	public void returnBuffer(byte[] buf) {
		final int size = buf.length;
		Queue<SoftReference<byte[]>> list = buffersBySize.get(size);
		if (list == null) {
			list = new ConcurrentLinkedQueue<>();
			// putIfAbsent settles a race between two threads creating the same queue, so both add
			// to the one that was stored first.
			Queue<SoftReference<byte[]>> prev = buffersBySize.putIfAbsent(size, list);
			if (prev != null) {
				list = prev;
			}
		}
		list.add(new SoftReference<>(buf));
	}

	/**
	 * Counts queued references, including any whose arrays were already cleared.
	 */
	int countBuffersOfSize(int size) {
		size = adjustSize(size);
		Queue<SoftReference<byte[]>> list = buffersBySize.get(size);
		if (list == null) {
			return 0;
		} else {
			return list.size();
		}
	}

	@Override
	public String toString() {
		return buffersBySize.toString();
	}
}
