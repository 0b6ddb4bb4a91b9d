/*
 * Stores and reads byte payloads in Cassandra tables keyed by a uid and a timestamp, with one
 * table per numeric domain. connect must be called first: it builds the cluster and the session
 * from configured contact points, and every later read and write uses that session. readRows
 * blocks for its result, while readRowsAsync hands the result to a QueryCallback on a static
 * executor; writes are either blocking with a success flag or fire-and-forget. Static meters and
 * timers in the Metrics2 registry count the traffic, and shutdown stops the executor before it
 * closes the session and the cluster.
 */
package store;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.MetricRegistry;
import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Host;
import com.datastax.driver.core.HostDistance;
import com.datastax.driver.core.Metadata;
import com.datastax.driver.core.PoolingOptions;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.exceptions.NoHostAvailableException;
import com.datastax.driver.core.policies.DCAwareRoundRobinPolicy;
import com.datastax.driver.core.policies.DefaultRetryPolicy;
import com.datastax.driver.core.policies.TokenAwarePolicy;
import com.datastax.driver.core.querybuilder.Insert;
import com.datastax.driver.core.querybuilder.QueryBuilder;
import com.datastax.driver.core.querybuilder.Select;
import com.datastax.driver.core.utils.Bytes;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.netflix.config.DynamicPropertyFactory;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CassandraStore implements DataStore {
    private static final Logger log = LoggerFactory.getLogger(CassandraStore.class);

    /**
     * Keyspace the session is bound to in connect; every table name is resolved inside it.
     */
    final String keyspace;
    public static final String UID_COLUMN = "uid";
    public static final String TIME_COLUMN = "time";
    public static final String DATA_COLUMN = "data";

    private Session session;
    private Cluster cluster;
    DynamicPropertyFactory propertyFactory = DynamicPropertyFactory.getInstance();
    /**
     * Maps domains 0 through 59 to tables S0 through S59. Any other domain has no entry, so a
     * query for it gets no table name.
     */
    static final Map<Long, String> tableNames = Maps.newHashMap();
    /**
     * Shared by all instances, so shutting down one store also stops the callback executor for
     * every other store.
     */
    private static final ThreadPoolExecutor callbackExecutor;

    static {
        // tables S0..S59, looked up by domain
        LongStream.range(0, 60).forEach(i -> tableNames.put(i, "S" + i));
        // One thread per available processor, with room for up to 200,000 queued callbacks.
        callbackExecutor = createExecutor(Runtime.getRuntime().availableProcessors(), 200_000);
    }

    private static ThreadPoolExecutor createExecutor(int corePoolSize, int queueSize) {
        ThreadFactory factory = new ThreadFactoryBuilder()
                .setNameFormat("cassandra-cbk-thread-%d").build();
        // Core and max size are equal, so the pool size stays fixed, and the queue is fair. Once
        // the queue is full, CallerRunsPolicy runs the callback on the submitting thread instead
        // of rejecting it, which slows the producer down.
        return new ThreadPoolExecutor(
                corePoolSize, corePoolSize,
                60000L, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<>(queueSize, true), factory,
                new ThreadPoolExecutor.CallerRunsPolicy());
    }


    /**
     * Row lifetime applied to every insert; the default of 3600 seconds keeps each row for one
     * hour.
     */
    private int ttlSeconds = 3600;

    private static final com.codahale.metrics.Timer writeTimer =
            Metrics2.newTimer(CassandraStore.class, "time.write");
    private static final com.codahale.metrics.Timer readTimer =
            Metrics2.newTimer(CassandraStore.class, "time.read");
    private static final com.codahale.metrics.Meter writeMeter =
            Metrics2.newMeter(CassandraStore.class, "meter.write");

    private static final com.codahale.metrics.Meter readMeter =
            Metrics2.newMeter(CassandraStore.class, "meter.read");

    /**
     * Package-visible so that QueryCallback can mark the outcome of each asynchronous read.
     */
    static final com.codahale.metrics.Meter readSuccessMeter =
            Metrics2.newMeter(CassandraStore.class, "meter.readme.success");
    static final com.codahale.metrics.Meter readErrorMeter =
            Metrics2.newMeter(CassandraStore.class, "meter.readme.error");


    public CassandraStore(String keyspace) {
        this.keyspace = keyspace;
        log.info("cassandra keyspace:{}", this.keyspace);
    }

    public CassandraStore(String keyspace, int ttlSeconds) {
        this(keyspace);
        this.ttlSeconds = ttlSeconds;
    }

    @Override
    public void connect() {
        // contactPoints must be a comma-separated list of host:port pairs, for example
        // "a:9042,b:9042". If the property is missing, get() returns null and split throws.
        String[] contactPoints = propertyFactory.getStringProperty("contactPoints", null).get().split(",");
        Set<InetSocketAddress> contactPointsSet = new HashSet<>();
        for (String contactPoint : contactPoints) {
            // Each entry is split on the colon: the part before it becomes the host and the part
            // after it is parsed as the port, so an entry without a port throws.
            contactPointsSet.add(new InetSocketAddress(contactPoint.split(":")[0], Integer.parseInt(contactPoint.split(":")[1])));
        }

        // Token-aware routing wraps datacenter-aware round robin, so requests go first to replicas
        // of the partition in the local datacenter.
        cluster = Cluster.builder()
                .withLoadBalancingPolicy(new TokenAwarePolicy(DCAwareRoundRobinPolicy.builder().build()))
                .withPoolingOptions(getPoolingOptions())
                .addContactPointsWithPorts(contactPointsSet)
                .withRetryPolicy(DefaultRetryPolicy.INSTANCE)
                .build();
        final Metadata metadata = cluster.getMetadata();
        System.out.printf("Connected to cluster: %s%n", metadata.getClusterName());
        for (final Host host : metadata.getAllHosts()) {
            System.out.printf("Datacenter: %s; Host: %s; Rack: %s%n",
                    host.getDatacenter(), host.getAddress(), host.getRack());
        }
        try {
            // Binding the session to the keyspace lets the queries name bare tables. If no host
            // answers, the exception is printed and then rethrown to the caller.
            this.session = cluster.connect(keyspace);
        } catch (NoHostAvailableException e) {
            e.printStackTrace();
            throw e;
        }
        // Exposes the number of callbacks waiting in the executor queue as a gauge. Registering
        // the same name again on a second connect throws, because the registry refuses duplicate
        // names.
        Metrics2.getRegistry()
                .register(
                        MetricRegistry.name(CassandraStore.class,
                                "ckb.queue.size"),
                        (Gauge<Integer>) () -> callbackExecutor.getQueue().size());
    }

    @Override
    public void shutdown() {
        // The executor is stopped first, so queued callbacks get up to 60 seconds to finish before
        // the session and the cluster close.
        try {
            callbackExecutor.shutdown();
            callbackExecutor.awaitTermination(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        // The null checks cover a store whose connect was never called or failed.
        if (session != null) {
            session.close();
        }
        if (cluster != null) {
            cluster.close();
        }
    }


    @Override
    public List<byte[]> readRows(long domain, long key, long startTime, long endTime) {
        readMeter.mark();
        Select select = buildSelect(domain, key, startTime, endTime);
        try {
            final com.codahale.metrics.Timer.Context context = readTimer.time();
            ResultSet results = session.executeAsync(select).get(15, TimeUnit.SECONDS);
            // The timer is stopped only on success, so it records the durations of completed reads
            // only.
            context.stop();
            // A row whose data column is null yields a null element, which keeps the list aligned
            // with the rows.
            return results.all().stream().map(r -> r.isNull(DATA_COLUMN) ? null : Bytes.getArray(r.getBytes(DATA_COLUMN))).collect(Collectors.toList());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Selects the data column of the rows for one uid whose time lies in the closed range from
     * startTime to endTime; for example, 100 to 200 includes both 100 and 200.
     */
    private Select buildSelect(long domain, Long key, Long startTime, Long endTime) {
        Select select = QueryBuilder.select()
                .column(DATA_COLUMN)
                .from(tableNames.get(domain));
        select.where(QueryBuilder.eq(UID_COLUMN, key))
                .and(QueryBuilder.gte(TIME_COLUMN, startTime))
                .and(QueryBuilder.lte(TIME_COLUMN, endTime));
        return select;
    }

    @Override
    public void readRowsAsync(long domain, long key, long startTime, long endTime, Consumer dataCallBack) {
        readMeter.mark();
        Select select = buildSelect(domain, key, startTime, endTime);
        Futures.addCallback(session.executeAsync(select), new QueryCallback(this, dataCallBack), callbackExecutor);

    }


    @Override
    public void writeAsync(long domain, long key, long ts, byte[] value) {
        writeMeter.mark();
        Insert insert = buildInsert(domain, key, ts, value);
        session.executeAsync(insert);
    }

    private Insert buildInsert(long domain, long key, long ts, byte[] value) {
        // ByteBuffer.wrap shares the caller's array rather than copying it.
        Insert insert = QueryBuilder.insertInto(tableNames.get(domain))
                .value(UID_COLUMN, key)
                .value(TIME_COLUMN, ts)
                .value(DATA_COLUMN, ByteBuffer.wrap(value));
        // Every row is written with the store's TTL, so it expires ttlSeconds after the write.
        insert.using(QueryBuilder.ttl(ttlSeconds));
        return insert;
    }


    @Override
    public boolean write(long domain, long key, long ts, byte[] value) {
        writeMeter.mark();
        Insert insert = buildInsert(domain, key, ts, value);
        try {
            final com.codahale.metrics.Timer.Context context = writeTimer.time();
            session.execute(insert);
            context.stop();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    private PoolingOptions getPoolingOptions() {
        // connectionsPerHost, default 10, sets both core and max connections for local hosts, so
        // the local pool has a fixed size. Remote hosts get 2 to 4 connections, and idle
        // connections send a heartbeat every 60 seconds.
        final int maxConnections = propertyFactory.getIntProperty("connectionsPerHost", 10).get();
        PoolingOptions poolingOptions = new PoolingOptions();

        poolingOptions
                .setCoreConnectionsPerHost(HostDistance.LOCAL, maxConnections)
                .setMaxConnectionsPerHost(HostDistance.LOCAL, maxConnections)
                .setCoreConnectionsPerHost(HostDistance.REMOTE, 2)
                .setMaxConnectionsPerHost(HostDistance.REMOTE, 4)
                .setHeartbeatIntervalSeconds(60);
        return poolingOptions;
    }
}
