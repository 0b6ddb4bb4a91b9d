/*
 * Keeps spare byte arrays for reuse in a concurrent map keyed by array length, each key holding a
 * queue of soft references so the garbage collector can still reclaim idle arrays. obtain rounds a
 * request up to a bucket size and returns a surviving queued array of that length, or a new one.
 * recycle queues any array under its exact length. SHARED is the instance the reader and writer
 * classes use.
 */
package com.talvora.buffer;

import java.lang.ref.SoftReference;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

public class BufferPool {

    public static final BufferPool SHARED = new BufferPool();

    private final ConcurrentMap<Integer, Queue<SoftReference<byte[]>>> buckets;

    public BufferPool() {
        buckets = new ConcurrentHashMap<>();
    }

    /**
     * Rounds up through 16, 64, 256 and so on by factors of four up to 256 MiB; e.g. 100 gives 256
     * and 5000 gives 16384. Zero and negative sizes give 16, and sizes above 256 MiB are kept as
     * is.
     */
    private int bucketSize(int size) {
        if (size <= 16) {
            return 16;

        } else if (size <= 64) {
            return 64;

        } else if (size <= 256) {
            return 256;

        } else if (size <= 1 * 1024) {
            return 1 * 1024;

        } else if (size <= 4 * 1024) {
            return 4 * 1024;

        } else if (size <= 16 * 1024) {
            return 16 * 1024;

        } else if (size <= 64 * 1024) {
            return 64 * 1024;

        } else if (size <= 256 * 1024) {
            return 256 * 1024;

        } else if (size <= 1 * 1024 * 1024) {
            return 1 * 1024 * 1024;

        } else if (size <= 4 * 1024 * 1024) {
            return 4 * 1024 * 1024;

        } else if (size <= 16 * 1024 * 1024) {
            return 16 * 1024 * 1024;

        } else if (size <= 64 * 1024 * 1024) {
            return 64 * 1024 * 1024;

        } else if (size <= 256 * 1024 * 1024) {
            return 256 * 1024 * 1024;

        } else {
            return size;
        }
    }

    /**
     * The returned array can be longer than requested and, when reused, still holds the bytes its
     * previous user left in it.
     */
    public byte[] obtain(int size) {
        int bucket = bucketSize(size);
        Queue<SoftReference<byte[]>> queue =  buckets.get(bucket);
        if (queue == null) {
            return new byte[bucket];
        }

        SoftReference<byte[]> buf;
        // Entries whose arrays were already collected are dropped while searching.
        while ((buf = queue.poll()) != null) {
            byte[] data = buf.get();
            if (data != null) {
                return data;
            }
        }

        return new byte[bucket];
    }

    public void recycle(byte[] data) {
        int size = data.length;
        Queue<SoftReference<byte[]>> queue =  buckets.get(size);
        if (queue == null) {
            queue = new ConcurrentLinkedQueue<>();
            // If another thread put a queue first, use that one so the array never lands in a
            // queue the map doesn't hold.
            Queue<SoftReference<byte[]>> old = buckets.putIfAbsent(size, queue);
            if (old != null) {
                queue = old;
            }
        }
        queue.add(new SoftReference<>(data));
    }

    int pooledCount(int size) {
        int bucket = bucketSize(size);
        Queue<SoftReference<byte[]>> queue =  buckets.get(bucket);
        if (queue == null) {
            return 0;
        }
        return queue.size();
    }

    @Override
    public String toString() {
        return buckets.toString();
    }
}
