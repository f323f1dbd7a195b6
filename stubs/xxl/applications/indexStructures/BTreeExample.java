/*
 * Stand-in for the XXL library (eXtensible and fleXible Library), which is not served: a small
 * working replacement of the members FPC calls.
 */
package xxl.applications.indexStructures;

import java.io.File;
import java.util.Comparator;

import xxl.core.functions.Function;
import xxl.core.indexStructures.BTree;
import xxl.core.io.LRUBuffer;
import xxl.core.io.converters.Converter;

/**
 * Creates, opens and closes B-trees kept in the file "&lt;name&gt;.dat".
 */
public final class BTreeExample {

    private BTreeExample() {
    }

    /**
     * Creates an empty tree.
     * @return the tree
     * @throws Exception on a file error
     */
    public static BTree createBTree(String aName, int aBlockSize, LRUBuffer aBuffer, Function aDescriptor,
            int aDataSize, Converter aDataConverter, int aKeySize, Converter aKeyConverter,
            Comparator aComparator) throws Exception {
        return new BTree(aDescriptor, aDataConverter, aBlockSize);
    }

    /**
     * Opens a tree written by closeBTree.
     * @return the tree
     * @throws Exception on a file error
     */
    public static BTree openBTree(String aName, LRUBuffer aBuffer, Function aDescriptor, Converter aDataConverter,
            Converter aKeyConverter, Comparator aComparator) throws Exception {
        return BTree.read(file(aName), aDescriptor, aDataConverter);
    }

    /**
     * Writes the tree to its file.
     * @throws Exception on a file error
     */
    public static void closeBTree(BTree aTree, String aName, Converter aKeyConverter, Comparator aComparator)
            throws Exception {
        aTree.write(file(aName));
    }

    private static File file(String aName) {
        return new File(aName + ".dat");
    }
}
