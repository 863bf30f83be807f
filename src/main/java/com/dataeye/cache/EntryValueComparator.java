/*
 * Orders map entries by value from largest to smallest, and the values must be mutually
 * Comparable. For example, entries holding 120 and 80 put the 120 entry first.
 */
package com.dataeye.cache;

import java.util.Comparator;
import java.util.Map;

class EntryValueComparator implements Comparator<Map.Entry> {
    public int compareByValueDesc(Map.Entry entry1, Map.Entry entry2) {
        Comparable value2 = (Comparable) entry2.getValue();
        Comparable value = (Comparable) entry1.getValue();
        return value2.compareTo(value);
    }

    @Override
    public int compare(Map.Entry e1, Map.Entry e2) {
        return compareByValueDesc(e1, e2);
    }
}
