/*
 * Sorts string keys in reverse lexicographic order. compare casts both arguments to String.
 */
package com.privavo.cloud.ui.sport;

import java.util.Comparator;

public class DateKeyComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareKeys((String) o1, (String) o2);
    }

    public int compareKeys(String o1, String o2) {
        // Returns -1 when o1 sorts after o2, 1 when it sorts before, and 0 when they are equal.
        // For example, "b" against "a" gives -1.
        return o1.compareTo(o2) > 0 ? -1 : o1.compareTo(o2) < 0 ? 1 : o1.compareTo(o2);
    }
}
