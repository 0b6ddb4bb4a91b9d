/*
 * Completes an asynchronous read started by CassandraStore.readRowsAsync, which runs this callback
 * on the store's callback executor. On success it marks the success meter and hands the consumer a
 * list of data payloads; on failure it marks the error meter and hands the consumer null.
 */
package store;

import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.utils.Bytes;
import com.google.common.util.concurrent.FutureCallback;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

class QueryCallback implements FutureCallback<ResultSet> {
    final CassandraStore store;
    final Consumer callback;

    QueryCallback(CassandraStore cassandraStore, Consumer consumer) {
        store = cassandraStore;
        callback = consumer;
    }

    @Override
    public void onSuccess(ResultSet result) {
        CassandraStore.readSuccessMeter.mark();
        // Null data columns become null elements, the same as in readRows.
        List<byte[]> bytes = result.all().stream()
                .map(r -> r.isNull(CassandraStore.DATA_COLUMN) ? null : Bytes.getArray(r.getBytes(CassandraStore.DATA_COLUMN)))
                .collect(Collectors.toList());
        callback.accept(bytes);
    }

    @Override
    public void onFailure(Throwable thrown) {
        CassandraStore.readErrorMeter.mark();
        // The consumer is told first. The stack trace is printed afterwards, and only when the
        // printError property is true; that property is read again on each failure.
        callback.accept(null);
        if (store.propertyFactory.getBooleanProperty("printError", false).get()) {
            thrown.printStackTrace();
        }
    }

}
