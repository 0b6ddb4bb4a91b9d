package store;

import app.model.ActionType;
import app.model.PlatformType;
import app.session.Event;
import app.session.SessionCache;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Session;
import com.google.common.io.Resources;
import com.netflix.config.DynamicPropertyFactory;
import com.talvora.buffer.ByteArrayReader;
import com.talvora.buffer.ByteArrayWriter;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * CassandraStore against the Cassandra server that cassandra/cassandra.sh runs on this machine.
 */
public class CassandraStoreTest {

    static final String KEYSPACE = "user_history_test";
    static CassandraStore store;

    @BeforeClass
    public static void connect() throws Exception {
        // the keyspace and the shipped schema, on the server the contactPoints setting names
        String[] contactPoint = DynamicPropertyFactory.getInstance().getStringProperty("contactPoints", null).get().split(":");
        try (Cluster cluster = Cluster.builder()
                .addContactPointsWithPorts(new InetSocketAddress(contactPoint[0], Integer.parseInt(contactPoint[1]))).build();
             Session session = cluster.connect()) {
            session.execute("DROP KEYSPACE IF EXISTS " + KEYSPACE);
            session.execute("CREATE KEYSPACE " + KEYSPACE + " WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1}");
            session.execute("USE " + KEYSPACE);
            String schema = Resources.toString(Resources.getResource("schema.cql"), StandardCharsets.UTF_8);
            for (String statement : schema.replaceAll("(?m)^--.*$", "").split(";")) {
                if (!statement.trim().isEmpty()) session.execute(statement);
            }
            // a domain whose table does not exist, for the error paths
            session.execute("DROP TABLE S59");
            // a row written without its data
            session.execute("INSERT INTO S1 (uid, time) VALUES (42, 1000)");
        }
        store = new CassandraStore(KEYSPACE, 600);
        store.connect();
    }

    @AfterClass
    public static void shutdown() {
        store.shutdown();
    }

    @Test
    public void writesAndReadsRowsOfAUid() throws Exception {
        assertTrue(store.write(0, 42, 1000, new byte[]{1}));
        assertTrue(store.write(0, 42, 2000, new byte[]{2, 2}));
        assertTrue(store.write(0, 43, 1500, new byte[]{3}));

        List<byte[]> one = store.readRows(0, 42, 0, 1500);
        assertEquals(1, one.size());
        assertArrayEquals(new byte[]{1}, one.get(0));
        List<byte[]> both = store.readRows(0, 42, 1000, 2000);
        assertEquals(2, both.size());
        assertArrayEquals(new byte[]{2, 2}, both.get(1));
        assertEquals(0, store.readRows(0, 44, 0, 3000).size());

        // a user's history, written without waiting and read with a callback
        SessionCache history = new SessionCache("0a1b2c3d4e5f60718293a4b5c6d7e8f9");
        history.addEntry(new Event(1765339200000L, 1765339230000L, "203.0.113.100", "30.27", "120.15", "wifi",
                "Mozilla/5.0 (iPhone; CPU iPhone OS 11_2_1 like Mac OS X)", PlatformType.APP, "toutiao", ActionType.CLICK, 1, ""));
        ByteArrayWriter writer = new ByteArrayWriter();
        history.write(writer);
        store.writeAsync(7, history.getUid(), 1765339200000L, writer.toByteArray());
        for (int i = 0; i < 100 && store.readRows(7, history.getUid(), 0, Long.MAX_VALUE).isEmpty(); i++) {
            Thread.sleep(100);
        }
        CompletableFuture<Object> rows = new CompletableFuture<>();
        store.readRowsAsync(7, history.getUid(), 1765339200000L, 1765339200000L, rows::complete);
        List<byte[]> read = (List<byte[]>) rows.get(15, TimeUnit.SECONDS);
        assertEquals(1, read.size());
        assertArrayEquals(writer.toByteArray(), read.get(0));
        SessionCache readBack = new SessionCache().readFrom(new ByteArrayReader(read.get(0)));
        assertEquals("toutiao", readBack.collectFor("k").get(0)[19]);
    }

    @Test
    public void aRowWithoutDataReadsAsNull() throws Exception {
        assertEquals(Collections.singletonList(null), store.readRows(1, 42, 0, 3000));
        CompletableFuture<Object> rows = new CompletableFuture<>();
        store.readRowsAsync(1, 42, 0, 3000, rows::complete);
        assertEquals(Collections.singletonList(null), rows.get(15, TimeUnit.SECONDS));
    }

    @Test
    public void aDomainWithoutItsTableReadsNull() throws Exception {
        assertNull(store.readRows(59, 42, 0, 3000));
        CompletableFuture<Object> rows = new CompletableFuture<>();
        store.readRowsAsync(59, 42, 0, 3000, rows::complete);
        assertNull(rows.get(15, TimeUnit.SECONDS));
    }
}
