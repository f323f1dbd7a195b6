/*
 * Stand-in for the XXL library (eXtensible and fleXible Library), which is not served: a small
 * working replacement of the members FPC calls.
 */
package xxl.core.io.converters;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import xxl.core.functions.Function;
import xxl.core.io.Convertable;

/**
 * Converter for Convertable objects; new objects come from a factory function.
 */
public class ConvertableConverter extends Converter {

    private static final long serialVersionUID = 1L;

    private final Function factory;

    /**
     * @param aFactory function whose invoke() gives a new empty object
     */
    public ConvertableConverter(Function aFactory) {
        this.factory = aFactory;
    }

    /** {@inheritDoc} */
    public Object read(DataInput aDataInput, Object aObject) throws IOException {
        Convertable iObject = (Convertable) (aObject == null ? factory.invoke() : aObject);
        iObject.read(aDataInput);
        return iObject;
    }

    /** {@inheritDoc} */
    public void write(DataOutput aDataOutput, Object aObject) throws IOException {
        ((Convertable) aObject).write(aDataOutput);
    }
}
