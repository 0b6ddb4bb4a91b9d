package app.core;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Histogram;
import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Slf4jReporter;
import com.codahale.metrics.Timer;

import java.util.concurrent.TimeUnit;

public class Metrics {
    private static final MetricRegistry registry = new MetricRegistry();

    static {
        Slf4jReporter.forRegistry(registry)
                .convertRatesTo(TimeUnit.SECONDS)
                .convertDurationsTo(TimeUnit.MILLISECONDS)
                .build().start(45, TimeUnit.SECONDS);
    }

    public static MetricRegistry getRegistry() {
        return registry;
    }

    public static Meter meter2(Class clazz, String... names) {
        String name = MetricRegistry.name(clazz, names);
        return getRegistry().meter(name);
    }

    public static Timer timer2(Class clazz, String... names) {
        String name = MetricRegistry.name(clazz, names);
        return getRegistry().timer(name);
    }

    public static Histogram histogram2(Class clazz, String... names) {
        String name = MetricRegistry.name(clazz, names);
        return getRegistry().histogram(name);
    }

    public static Counter counter2(Class clazz, String... names) {
        String name = MetricRegistry.name(clazz, names);
        return getRegistry().counter(name);
    }
}
