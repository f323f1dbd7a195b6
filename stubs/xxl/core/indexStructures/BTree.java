/*
 * Stand-in for the XXL library (eXtensible and fleXible Library), which is not served: a small
 * working replacement of the members FPC calls.
 */
package xxl.core.indexStructures;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import xxl.core.functions.Function;
import xxl.core.io.converters.Converter;
import xxl.core.util.Interval1D;

/**
 * Records ordered by the key their descriptor gives. The stand-in keeps the records in memory
 * and in the file of the tree, written on close and read back on open.
 */
public class BTree {

    private final Function descriptor;

    private final Converter dataConverter;

    private final int blockSize;

    /** The records, in the order of their descriptors. */
    private final List<Object> records = new ArrayList<Object>();

    /**
     * An empty tree.
     * @param aDescriptor gives the key interval of a record
     * @param aDataConverter reads and writes the records
     * @param aBlockSize the block size, kept in the file
     */
    public BTree(Function aDescriptor, Converter aDataConverter, int aBlockSize) {
        this.descriptor = aDescriptor;
        this.dataConverter = aDataConverter;
        this.blockSize = aBlockSize;
    }

    private Interval1D describe(Object aRecord) {
        return (Interval1D) descriptor.invoke(aRecord);
    }

    /**
     * Inserts a record after the records of equal key.
     * @param aRecord the record
     */
    public void insert(Object aRecord) {
        Interval1D iKey = describe(aRecord);
        int iIndex = records.size();
        while (iIndex > 0 && describe(records.get(iIndex - 1)).compareTo(iKey) > 0) {
            iIndex--;
        }
        records.add(iIndex, aRecord);
    }

    /**
     * Removes a record equal to the given one.
     * @param aRecord the record
     * @return the removed record, or null
     */
    public Object remove(Object aRecord) {
        int iIndex = records.indexOf(aRecord);
        return iIndex < 0 ? null : records.remove(iIndex);
    }

    /**
     * Removes all records.
     */
    public void clear() {
        records.clear();
    }

    /**
     * @param aLevel the level of the tree: the records are at level 0, and the stand-in has no
     *            index levels above it
     * @return the entries of that level, in key order
     */
    public Iterator query(int aLevel) {
        return (aLevel == 0 ? new ArrayList<Object>(records) : new ArrayList<Object>()).iterator();
    }

    /**
     * @param aInterval the keys looked for
     * @return the records whose key lies within the interval, in key order
     */
    public Iterator query(Interval1D aInterval) {
        List<Object> iFound = new ArrayList<Object>();
        for (Object iRecord : records) {
            if (aInterval.contains(describe(iRecord))) {
                iFound.add(iRecord);
            }
        }
        return iFound.iterator();
    }

    /**
     * Writes the tree to a file.
     * @param aFile the file
     * @throws IOException on a write error
     */
    public void write(File aFile) throws IOException {
        DataOutputStream iOut = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(aFile)));
        try {
            iOut.writeInt(blockSize);
            iOut.writeInt(records.size());
            for (Object iRecord : records) {
                dataConverter.write(iOut, iRecord);
            }
        } finally {
            iOut.close();
        }
    }

    /**
     * Reads a tree written by write(File).
     * @param aFile the file
     * @param aDescriptor gives the key interval of a record
     * @param aDataConverter reads and writes the records
     * @return the tree
     * @throws IOException on a read error
     */
    public static BTree read(File aFile, Function aDescriptor, Converter aDataConverter) throws IOException {
        DataInputStream iIn = new DataInputStream(new BufferedInputStream(new FileInputStream(aFile)));
        try {
            BTree iTree = new BTree(aDescriptor, aDataConverter, iIn.readInt());
            for (int iCount = iIn.readInt(); iCount > 0; iCount--) {
                iTree.records.add(aDataConverter.read(iIn, null));
            }
            return iTree;
        } finally {
            iIn.close();
        }
    }
}
