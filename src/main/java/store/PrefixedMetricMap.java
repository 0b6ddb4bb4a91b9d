/*
 * Copies every metric of a source set into this map under a longer name built from the prefix, the
 * name and the metric's own key. PrefixedMetricSet wraps this map read-only.
 */
package store;

import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.MetricSet;

import java.util.HashMap;
import java.util.Map;

class PrefixedMetricMap extends HashMap<String, Metric> {
    final MetricSet source;
    final String prefix;
    final String name;
    final PrefixedMetricSet owner;

    PrefixedMetricMap(final PrefixedMetricSet owner, final MetricSet source,
                      final String prefix, final String name) {
        super();

        this.owner = owner;
        this.source = source;
        this.prefix = prefix;
        this.name = name;

        for (Map.Entry<String, Metric> entry : this.source.getMetrics().entrySet()) {
            // For prefix "jvm", name "gc" and key "count", the entry is stored as "jvm.gc.count";
            // the metric objects themselves are shared, not copied.
            this.put(MetricRegistry.name(this.prefix, this.name, entry.getKey()), entry.getValue());
        }
    }

}
