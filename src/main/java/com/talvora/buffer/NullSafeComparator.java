/*
 * Orders Comparable values with null before any value, mapping every result to -1, 0 or 1.
 */
package com.talvora.buffer;

import java.util.Comparator;

public class NullSafeComparator implements Comparator<Comparable> {
    public int compare(Comparable o1, Comparable o2) {
        if (o1 == null && o2 == null) {
            return 0;
        } else if (o1 == null) {
            return -1;
        } else if (o2 == null) {
            return 1;
        }
        int u = o1.compareTo(o2);
        if (u < 0) { // ensure -1, 0, +1
            return -1;
        } else if (u == 0) {
            return 0;
        } else {
            return 1;
        }
    }
}
