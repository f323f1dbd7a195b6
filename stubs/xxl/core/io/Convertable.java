/*
 * Stand-in for the XXL library (eXtensible and fleXible Library), which is not served: a small
 * working replacement of the members FPC calls.
 */
package xxl.core.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * An object that reads and writes its own state.
 */
public interface Convertable {

    /**
     * @param aDataInput the input to read the state from
     * @throws IOException on a read error
     */
    void read(DataInput aDataInput) throws IOException;

    /**
     * @param aDataOutput the output to write the state to
     * @throws IOException on a write error
     */
    void write(DataOutput aDataOutput) throws IOException;
}
