/*
 * Declares a store of byte values keyed by domain, key and timestamp, offering connect, shutdown,
 * range reads and writes in blocking and asynchronous forms.
 */
package store;

import java.util.List;
import java.util.function.Consumer;

public interface DataStore {
    void connect();

    void shutdown();

    List<byte[]> readRows(long domain, long key, long startTime, long endTime);

    void readRowsAsync(long domain, long key, long startTime, long endTime, Consumer callback);

    boolean write(long domain, long key, long ts, byte[] value);

    void writeAsync(long domain, long key, long ts, byte[] value);

}
