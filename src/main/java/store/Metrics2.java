/*
 * Holds the single static MetricRegistry used by the store classes and creates named meters,
 * timers, histograms and counters in it. When the class loads, it reads the node, graphiteHost and
 * graphitePort properties. If node is set, it starts a reporter that sends the registry's contents
 * to Graphite every minute, prefixed with the node name.
 */
package store;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.codahale.metrics.graphite.Graphite;
import com.codahale.metrics.graphite.GraphiteReporter;
import com.netflix.config.DynamicPropertyFactory;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

public class Metrics2 {

    private static final MetricRegistry registry = new MetricRegistry();

    static {
        DynamicPropertyFactory propertyFactory = DynamicPropertyFactory.getInstance();
        String node = propertyFactory.getStringProperty("node", null).get();
        String graphiteServer = propertyFactory.getStringProperty("graphiteHost", null).get();
        Integer graphitePort = propertyFactory.getIntProperty("graphitePort", 2003).get();
        // Reporting depends only on node being set; graphiteHost is then used as given, and the
        // port defaults to 2003.
        if (node != null) {
            final Graphite graphite = new Graphite(new InetSocketAddress(graphiteServer, graphitePort));
            // Durations are reported in milliseconds and rates per second.
            final GraphiteReporter reporter = GraphiteReporter.forRegistry(registry)
                    .convertDurationsTo(TimeUnit.MILLISECONDS)
                    .convertRatesTo(TimeUnit.SECONDS)
                    .prefixedWith(node)
                    .build(graphite);
            reporter.start(1, TimeUnit.MINUTES);
        }
    }

    public static MetricRegistry getRegistry() {
        return registry;
    }


    /**
     * Names join the class name with the given parts; for example, CassandraStore.class with
     * "time.write" gives "store.CassandraStore.time.write". The registry returns the existing
     * meter if that name was already created.
     */
    public static Meter newMeter(Class<?> klass, String... names) {
        return getRegistry().meter(MetricRegistry.name(klass, names));
    }


    public static Timer newTimer(Class<?> klass, String... names) {
        return getRegistry().timer(MetricRegistry.name(klass, names));
    }


    public static Histogram newHistogram(Class<?> klass, String... names) {
        return getRegistry().histogram(MetricRegistry.name(klass, names));
    }


    public static Counter newCounter(Class<?> klass, String... names) {
        return getRegistry().counter(MetricRegistry.name(klass, names));
    }


}
