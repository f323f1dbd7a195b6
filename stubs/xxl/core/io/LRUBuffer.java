/*
 * Stand-in for the XXL library (eXtensible and fleXible Library), which is not served: a small
 * working replacement of the members FPC calls.
 */
package xxl.core.io;

/**
 * A buffer of least recently used blocks. The stand-in tree keeps its records in memory, so
 * nothing is buffered.
 */
public class LRUBuffer {

    /**
     * @param aCapacity the number of blocks held
     */
    public LRUBuffer(int aCapacity) {
    }
}
