package com.talvora.buffer;

import java.io.Closeable;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Seekable read source: seek sets the position and readFully reads from it. open wraps a
 * RandomAccessFile that close will later close.
 */
public interface RandomAccessSource extends Closeable {

    public static RandomAccessSource open(RandomAccessFile file) {
        return new RandomAccessFileSource(file);
    }

    void readFully(byte[] buf, int offset, int length) throws IOException;

    void readFully(byte[] buf) throws IOException;

    void seek(long position) throws IOException;

    long length() throws IOException;
}
