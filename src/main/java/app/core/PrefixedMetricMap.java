package app.core;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.MetricSet;

import java.util.HashMap;
import java.util.Map;

class PrefixedMetricMap extends HashMap {
    final MetricSet metricSet;
    final String prefix;
    final String separator;
    final PrefixedMetricSet pms;

    PrefixedMetricMap(PrefixedMetricSet pms, MetricSet metricSet, String prefix, String separator) {
        super();
        this.pms = pms;
        this.metricSet = metricSet;
        this.prefix = prefix;
        this.separator = separator;

        for (Map.Entry m : metricSet.getMetrics().entrySet())
            super.put(MetricRegistry.name(prefix, separator, (String) m.getKey()), m.getValue());
    }
}
