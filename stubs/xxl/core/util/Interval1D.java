/*
 * Stand-in for the XXL library (eXtensible and fleXible Library), which is not served: a small
 * working replacement of the members FPC calls.
 */
package xxl.core.util;

import java.util.Comparator;

/**
 * A closed interval of objects ordered by a comparator.
 */
public class Interval1D {

    private final Object left;

    private final Object right;

    private final Comparator comparator;

    /**
     * An interval holding one point.
     * @param aPoint the point
     * @param aComparator the order
     */
    public Interval1D(Object aPoint, Comparator aComparator) {
        this(aPoint, aPoint, aComparator);
    }

    /**
     * @param aLeft the left border
     * @param aRight the right border
     * @param aComparator the order
     */
    public Interval1D(Object aLeft, Object aRight, Comparator aComparator) {
        this.left = aLeft;
        this.right = aRight;
        this.comparator = aComparator;
    }

    /**
     * Orders intervals by their left borders.
     * @param aOther the other interval
     * @return negative, zero or positive
     */
    public int compareTo(Interval1D aOther) {
        return comparator.compare(left, aOther.left);
    }

    /**
     * @param aOther the other interval
     * @return true if the other interval lies within this one
     */
    public boolean contains(Interval1D aOther) {
        return comparator.compare(left, aOther.left) <= 0 && comparator.compare(aOther.right, right) <= 0;
    }
}
