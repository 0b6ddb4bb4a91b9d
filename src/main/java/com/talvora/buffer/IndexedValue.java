/*
 * Pairs a comparable value with its position in a list. Ordering is by value, nulls first, then by
 * index, so equal values keep their original order after sorting. indexAll wraps a list, and
 * splitEntries and zipEntries separate the pairs into parallel value and index lists and back.
 */
package com.talvora.buffer;

import java.util.ArrayList;
import java.util.List;

public class IndexedValue implements Comparable {
    private static final NullSafeComparator comparator = new NullSafeComparator();

    private final Comparable value;
    private final long index;

    public IndexedValue(Comparable value, long index) {
        Preconditions.checkArgument(index >= 0, "cursor >= 0");
        this.value = value;
        this.index = index;
    }

    public static List indexAll(List list) {
        List result = new ArrayList(list.size());
        for (int i = 0; i < list.size(); i++) {
            // The position becomes the index, so every element must be Comparable or null.
            result.add(new IndexedValue((Comparable) list.get(i), i));
        }
        return result;
    }

    public static void splitEntries(List entries, List values, List indices) {
        for (Object o : entries) {
            IndexedValue entry = (IndexedValue) o;
            values.add(entry.value);
            // Indices are added as boxed longs, which is the form zipEntries expects.
            indices.add(entry.index);
        }
    }

    public static void zipEntries(List entries, List values, List indices) {
        for (int i = 0; i < values.size(); i++) {
            // Each index element must be a Long; the cast unboxes it, so an Integer throws
            // ClassCastException. indices must have at least as many elements as values.
            entries.add(new IndexedValue((Comparable) values.get(i), (long) indices.get(i)));
        }
    }

    public Comparable getValue() {
        return value;
    }

    public long getIndex() {
        return index;
    }

    public int compareWith(IndexedValue o) {
        int u = comparator.compare(value, o.value);
        if (u != 0) {
            return u;
        }
        // Ties on value fall back to index, so only pairs with the same index compare as 0.
        return Long.compare(index, o.index);
    }

    @Override
    public int hashCode() {
        // Index alone suffices, because equal pairs always share an index.
        return Long.hashCode(index);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (!(o instanceof IndexedValue)) {
            return false;
        }
        IndexedValue other = (IndexedValue) o;
        return 0 == compareWith(other);
    }

    @Override
    public String toString() {
        return Preconditions.toCallString(getClass(), value, index);
    }

    @Override
    public int compareTo(Object o) {
        return compareWith((IndexedValue) o);
    }
}
