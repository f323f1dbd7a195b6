/*
 * Stand-in for the XXL library (eXtensible and fleXible Library), which is not served: a small
 * working replacement of the members FPC calls.
 */
package xxl.core.io.converters;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

/**
 * Reads and writes objects of one kind.
 */
public abstract class Converter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * @param aDataInput the input
     * @param aObject an object to fill, or null
     * @return the object read
     * @throws IOException on a read error
     */
    public abstract Object read(DataInput aDataInput, Object aObject) throws IOException;

    /**
     * @param aDataOutput the output
     * @param aObject the object to write
     * @throws IOException on a write error
     */
    public abstract void write(DataOutput aDataOutput, Object aObject) throws IOException;
}
