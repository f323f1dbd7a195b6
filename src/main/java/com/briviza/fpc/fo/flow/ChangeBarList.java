package com.briviza.fpc.fo.flow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * 
 * Class definition for fo:change-bar-list pseudo element. This class describes change bar classes.
 *
 */
public class ChangeBarList
{
    /**
     * Specialized Iterator implementation used to return an empty iterator.
     *
     */
    private static final class EmptyIterator
            implements Iterator<String>
    {

        /**
         * Constructor for EmptyIterator.
         */
        public EmptyIterator()
        {
            // empty
        }

        /**
         * @see java.util.Iterator#remove()
         */
        public void remove()
        {
            // empty
        }

        /**
         * @see java.util.Iterator#hasNext()
         */
        public boolean hasNext()
        {
            // Always empty; next returns null rather than throwing, so callers must check hasNext
            // first.
            return false;
        }

        /**
         * @see java.util.Iterator#next()
         */
        public String next()
        {
            return null;
        }
    }

    /**
     * Singleton instance of an empty iterator.
     */
    private static final EmptyIterator EMPTY_ITERATOR_INSTANCE = new EmptyIterator();

    /**
     * Map which stores the change bar classes.
     */
    private HashMap<String, ChangeBarProperties> mapCBProps;

    /**
     * Checks whether the change bar list contains a change bar class properties associated to a new class name.
     * 
     * @param aNewClass The new class to check.
     * @return True if the map contains the new class, otherwise false.
     */
    public boolean containsCBProperties(String aNewClass)
    {
        // Safe before any class is added: a null map reports false.
        return mapCBProps != null && mapCBProps.containsKey(aNewClass);
    }

    /**
     * Adds a new change bar class to this list.
     * 
     * @param aNewClass The new class name to add.
     * @param aProp The change bar properties.
     */
    public void addCBClass(String aNewClass, ChangeBarProperties aProp)
    {
        if (mapCBProps == null)
        {
            mapCBProps = new HashMap<String, ChangeBarProperties>();
        }
        // Adding an existing class name replaces its properties.
        mapCBProps.put(aNewClass, aProp);
    }

    /**
     * Removes an existing change bar class from this list.
     * 
     * @param aClassToRemove The existing class to remove.
     */
    public void removeCBClass(String aClassToRemove)
    {
        if (mapCBProps != null)
        {
            mapCBProps.remove(aClassToRemove);
        }
    }

    /**
     * Gets the iterator to access the class names.
     * 
     * @return An iterator.
     */
    public Iterator<String> getCBClassIterator()
    {
        if (mapCBProps != null)
        {
            // The iterator is backed by the live map; adding or removing classes while iterating
            // breaks it.
            return mapCBProps.keySet().iterator();
        }
        else
        {
            return EMPTY_ITERATOR_INSTANCE;
        }
    }

    /**
     * Gets the set of class names.
     * 
     * @return Set of class names
     */
    public Set<String> getCBClassNames()
    {
        if (mapCBProps != null)
        {
            // Returns the live key set, so removals through it change this list; the empty case
            // returns a detached set.
            return mapCBProps.keySet();
        }
        else
        {
            return new TreeSet<String>();
        }
    }

    /**
     * @return True if the list is not empty, otherwise false.
     */
    public boolean isNotEmpty()
    {
        return (mapCBProps != null) && (mapCBProps.size() > 0);
    }

    /**
     * Gets the change bar properties associated to a change bar class.
     * 
     * @param aCBClass The CB class.
     * @return The change bar properties.
     */
    public ChangeBarProperties getCBProperties(String aCBClass)
    {
        if (mapCBProps != null)
        {
            // Null both for an unknown class and for a class stored with null properties.
            return mapCBProps.get(aCBClass);
        }
        else
        {
            return null;
        }
    }

    
    /**
     * Gets the change bar properties from another CB list.
     * 
     * @param aCBList The CB List.
     */
    public void cloneCBList(ChangeBarList aCBList)
    {
        if (mapCBProps == null)
        {
            mapCBProps = new HashMap<String, ChangeBarProperties>();
        }
        // Existing entries are dropped first, so the result mirrors aCBList exactly.
        mapCBProps.clear();
        Iterator<String> iter = aCBList.getCBClassIterator();
        while (iter.hasNext())
        {
            String cbClass = iter.next();
            // Properties are shared between both lists, not copied.
            ChangeBarProperties cbProp = aCBList.getCBProperties(cbClass);
            addCBClass(cbClass, cbProp);
        }
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[");
        Iterator<String> iter = getCBClassIterator();
        while (iter.hasNext())
        {
            String cbClass = iter.next();
            ChangeBarProperties cbProp = getCBProperties(cbClass);
            // Length above 1 means an entry follows "[", so a separator is needed; for example
            // "[a={...}, b={...}]".
            if (buffer.length() > 1)
            {
                buffer.append(", ");
            }
            buffer.append(cbClass + "=" + cbProp);
        }
        buffer.append("]");
        return buffer.toString();
    }
}
