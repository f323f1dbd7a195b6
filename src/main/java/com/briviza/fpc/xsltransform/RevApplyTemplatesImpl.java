package com.briviza.fpc.xsltransform;

import com.briviza.query.ext.ApplyTemplatesListener;

import net.sf.saxon.Controller;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.XPathContextMajor;
import net.sf.saxon.instruct.InstructionDetails;
import net.sf.saxon.instruct.ParameterSet;
import net.sf.saxon.instruct.TailCall;
import net.sf.saxon.instruct.Template;
import net.sf.saxon.om.Axis;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trace.Location;
import net.sf.saxon.trans.Mode;
import net.sf.saxon.trans.Rule;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.Type;

/**
 * This class is used to intercept the open and close of Saxon template while
 * transformation. It enables to produce change-bar.
 * 
 * @see RevReceiver
 */
public class RevApplyTemplatesImpl implements ApplyTemplatesListener {

	private RevReceiver revReceiver;

	/**
	 * Constructor of RevApplyTemplatesImpl.
	 * 
	 * @param aEmitter
	 *            is the Saxon emitter of this class
	 */
	public RevApplyTemplatesImpl(RevReceiver aEmitter) {
		revReceiver = aEmitter;
		initBuiltInDetails();
	}

	/**
	 * Getter of revision receiver.
	 * 
	 * @return the emitter used by the Apply Template.
	 * @category getter
	 */
	public RevReceiver getRevReceiver() {
		return revReceiver;
	}

	/**
	 * "Apply template" implementation with revision manager.
	 */
	public TailCall applyTemplates(SequenceIterator iterator, Mode mode, ParameterSet parameters, ParameterSet tunnelParameters,
			XPathContextMajor context, boolean backwardsCompatible, int locationId) throws XPathException {

		Controller controller = context.getController();
		TailCall tc = null;
		XPathContextMajor c2 = context;

		// Tracing is rejected because this loop never emits the trace events the controller would
		// expect.
		if (controller.isTracing()) {
			throw new UnsupportedOperationException("RevApplyTemplatesImpl / controller.isTracing()");
		}

		c2.setCurrentIterator(iterator);
		c2.setCurrentMode(mode);

		boolean lookahead = (iterator.getProperties() & SequenceIterator.LOOKAHEAD) != 0;

		while (true) {

			if (tc != null) {
				do {
					tc = tc.processLeavingTail();
				} while (tc != null);
				// A template that ended in a tail call only finishes once the tail calls are
				// drained, so its revision state is popped here rather than straight after the
				// template runs.
				checkEndRev(context, null, locationId);
			}

			NodeInfo node = (NodeInfo) iterator.next();
			if (node == null) {
				break;
			}

			// Every node gets a revision state pushed before its template or default action
			// produces output, so the receiver compares against that node's revisions.
			checkStartRev(context, node, locationId);

			Rule rule = controller.getRuleManager().getTemplateRule(node, mode, c2);

			if (rule == null) {
				defaultAction(node, parameters, tunnelParameters, c2, backwardsCompatible, locationId);
			} else {
				Template template = (Template) rule.getAction();
				c2.openStackFrame(template.getStackFrameMap());
				c2.setLocalParameters(parameters);
				c2.setTunnelParameters(tunnelParameters);
				tc = template.applyLeavingTail(c2, rule);
			}
			// Pops are paired with the push made for this node; when a tail call is pending, the
			// pop is deferred to the top of the next iteration.
			if (tc == null) {
				checkEndRev(context, node, locationId);
			}
		}
		// This is null in every case, because the loop drains any pending tail call before
		// breaking.
		return tc;

	}

	/**
	 * "Default action" implementation wrapped with revision manager.
	 */
	public void defaultAction(NodeInfo node, ParameterSet parameters, ParameterSet tunnelParams, XPathContext context,
			boolean backwardsCompatible, int locationId) throws XPathException {
		switch (node.getNodeKind()) {

		case Type.DOCUMENT:
		case Type.ELEMENT:
			SequenceIterator iter = node.iterateAxis(Axis.CHILD);
			XPathContextMajor c2 = context.newContext();
			c2.setOrigin(builtInDetails);
			TailCall tc = this.applyTemplates(iter, context.getCurrentMode(), parameters, tunnelParams, c2, backwardsCompatible,
					locationId);
			
			// The built-in template has to finish its children here, because defaultAction returns
			// nothing to its caller.
			while (tc != null) {
				tc = tc.processLeavingTail();
			}
			return;

		case Type.TEXT:
		case Type.ATTRIBUTE:
			context.getReceiver().characters(node.getStringValueCS(), locationId, 0);
			return;

		case Type.COMMENT:
		case Type.PROCESSING_INSTRUCTION:
		case Type.NAMESPACE:
			// ignore the node
			return;

		default:
			return;
		}
	}

	private static InstructionDetails builtInDetails = null;

	private static void initBuiltInDetails() {
		// The instruction details are shared statically and only built once, when the first
		// instance is created.
		if (builtInDetails == null) {
			builtInDetails = new InstructionDetails();
			builtInDetails.setConstructType(Location.BUILT_IN_TEMPLATE);
		}
	}

	/**
	 * Calls the Rev Emitter to declare a new revision state.
	 * 
	 * @see RevReceiver#pushRev
	 */
	protected void checkStartRev(XPathContextMajor context, NodeInfo node, int locationId) throws XPathException {
		revReceiver.pushRev(context, node, locationId);
	}

	/**
	 * Calls the Rev emitter to remove the current revision state.
	 * 
	 * @see RevReceiver#popRev
	 */
	protected void checkEndRev(XPathContextMajor context, NodeInfo node, int locationId) throws XPathException {
		revReceiver.popRev();
	}
}
