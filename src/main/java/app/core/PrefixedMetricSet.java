package app.core;

import com.codahale.metrics.MetricSet;

import java.util.Collections;
import java.util.Map;

class PrefixedMetricSet implements MetricSet {
    private final Map metrics;

    PrefixedMetricSet(MetricSet metricSet, String prefix, String separator) {
        this.metrics = Collections.unmodifiableMap(new PrefixedMetricMap(this, metricSet, prefix, separator));
    }

    @Override
    public Map getMetrics() {
        return this.metrics;
    }
}
