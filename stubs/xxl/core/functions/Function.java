/*
 * Stand-in for the XXL library (eXtensible and fleXible Library), which is not served: a small
 * working replacement of the members FPC calls.
 */
package xxl.core.functions;

import java.io.Serializable;

/**
 * A function object; subclasses override the form they answer.
 */
public class Function implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * @return the result of the function without argument
     */
    public Object invoke() {
        throw new UnsupportedOperationException(getClass().getName() + ".invoke()");
    }

    /**
     * @param aArgument the argument
     * @return the result of the function for the argument
     */
    public Object invoke(Object aArgument) {
        throw new UnsupportedOperationException(getClass().getName() + ".invoke(Object)");
    }
}
