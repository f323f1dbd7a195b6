/*
 * Stand-in for the apply-templates hook of the maker's patched Saxon, which is not to be had.
 * Served Saxon-B 9.0 never calls it: a stylesheet prepared with it runs as a plain one.
 */
package com.briviza.query.ext;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.XPathContextMajor;
import net.sf.saxon.instruct.ParameterSet;
import net.sf.saxon.instruct.TailCall;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.Mode;
import net.sf.saxon.trans.XPathException;

/**
 * Called by the patched Saxon in place of its own xsl:apply-templates and built-in template.
 */
public interface ApplyTemplatesListener {

    /**
     * Applies the templates to the nodes of an iterator.
     * @return a pending tail call, or null
     * @throws XPathException on a dynamic error
     */
    TailCall applyTemplates(SequenceIterator iterator, Mode mode, ParameterSet parameters,
            ParameterSet tunnelParameters, XPathContextMajor context, boolean backwardsCompatible,
            int locationId) throws XPathException;

    /**
     * Runs the built-in template for a node.
     * @throws XPathException on a dynamic error
     */
    void defaultAction(NodeInfo node, ParameterSet parameters, ParameterSet tunnelParams,
            XPathContext context, boolean backwardsCompatible, int locationId) throws XPathException;
}
