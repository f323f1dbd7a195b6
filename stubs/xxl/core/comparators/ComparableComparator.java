/*
 * Stand-in for the XXL library (eXtensible and fleXible Library), which is not served: a small
 * working replacement of the members FPC calls.
 */
package xxl.core.comparators;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Compares objects by their natural order.
 */
public class ComparableComparator implements Comparator, Serializable {

    private static final long serialVersionUID = 1L;

    /** {@inheritDoc} */
    public int compare(Object aFirst, Object aSecond) {
        return ((Comparable) aFirst).compareTo(aSecond);
    }
}
