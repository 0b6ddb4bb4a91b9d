/*
 * Adapts a RandomAccessFile to RandomAccessSource by passing each call straight to the file,
 * including close. It is built only through RandomAccessSource.open.
 */
package com.talvora.buffer;

import java.io.IOException;
import java.io.RandomAccessFile;

final class RandomAccessFileSource implements RandomAccessSource {

    final RandomAccessFile file;

    RandomAccessFileSource(RandomAccessFile file) {
        this.file = file;
    }

    @Override
    public void close() throws IOException {
        file.close();
    }

    @Override
    public void seek(long position) throws IOException {
        file.seek(position);
    }

    @Override
    public void readFully(byte[] buf) throws IOException {
        file.readFully(buf);
    }

    @Override
    public void readFully(byte[] buf, int offset, int length) throws IOException {
        file.readFully(buf, offset, length);
    }

    @Override
    public long length() throws IOException {
        return file.length();
    }
}
