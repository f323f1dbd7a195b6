package com.briviza.fpc.progress;

import com.briviza.fpc.FPCUserAgent;

import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.layoutmgr.LayoutManager;

/**
 * This class control an action cancelation.
 */
public class ProgressCanceller
	implements ProgressActionListener
{

	/**
	 * Nothing here resets the flag; once set, every later check fails until setCanceled(false) is
	 * called.
	 */
	private boolean canceled = false;

	/*
	 * (non-Javadoc)
	 * @see com.briviza.fpc.progress.ProgressActionListener#isActionCancelRequested()
	 */
	@Override
	public boolean isActionCancelRequested() {
		return canceled;
	}

	/**
	 * Set the action canceled.
	 * @param aCanceled and canceled action
	 */
	public void setCanceled(final boolean aCanceled) {
		canceled = aCanceled;
	}

	/**
	 * Check if the action was canceled.
	 * @param aUserAgent the user agent
	 * @param aMessage the canceled exception message
	 * @throws CanceledActionException If the action was canceled
	 */
	public static void checkActionCancelRequested(final FOUserAgent aUserAgent, final String aMessage) {
		// A missing user agent means there is nothing to ask, so the check passes silently.
		if (aUserAgent == null) {
			return;
		}
		// An agent with no listener never cancels; the listener is read twice, so it must not
		// change between the calls.
		if (((FPCUserAgent) aUserAgent).getFPCProgressActionListener() != null
			&& ((FPCUserAgent) aUserAgent).getFPCProgressActionListener().isActionCancelRequested()) {
			throw new CanceledActionException(aMessage);
		}
	}

	/**
	 * Check if the action was canceled.
	 * @param aLM the layout manager
	 * @param aMessage the canceled exception message
	 * @throws CanceledActionException If the action was canceled
	 */
	public static void checkActionCancelRequested(final LayoutManager aLM, final String aMessage) {
		// With no layout manager or no formatting object, this passes with no check, the same as a
		// null user agent.
		if (aLM == null || aLM.getFObj() == null) {
			checkActionCancelRequested((FOUserAgent) null, aMessage);
			return;
		}
		checkActionCancelRequested(aLM.getFObj().getUserAgent(), aMessage);
	}

}
