/*
 * Stand-in for the XXL library (eXtensible and fleXible Library), which is not served: a small
 * working replacement of the members FPC calls.
 */
package xxl.core.cursors;

import java.util.Iterator;

/**
 * Iterator helpers.
 */
public final class Cursors {

    private Cursors() {
    }

    /**
     * Consumes an iterator.
     * @param aIterator the iterator
     * @return the number of its elements
     */
    public static int count(Iterator aIterator) {
        int iCount = 0;
        while (aIterator.hasNext()) {
            aIterator.next();
            iCount++;
        }
        return iCount;
    }
}
