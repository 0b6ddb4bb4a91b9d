package store;

import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricSet;

import java.util.Collections;
import java.util.Map;

/**
 * Exposes the metrics of another set under names prefixed with a prefix and a name.
 */
class PrefixedMetricSet implements MetricSet {
    private final Map<String, Metric> metrics;

    PrefixedMetricSet(final MetricSet subset, String prefix, String name) {
        super();
        // Read-only view over a map filled once, so the set of names is fixed at construction.
        this.metrics = Collections.<String, Metric>unmodifiableMap(
                new PrefixedMetricMap(this, subset, prefix, name));
    }

    @Override
    public Map<String, Metric> getMetrics() {
        return metrics;
    }
}
