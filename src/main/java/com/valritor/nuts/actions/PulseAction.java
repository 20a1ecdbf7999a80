/*
 * Blinks a node by switching its opacity between its original value and the given opacity every
 * period ms. After duration ms it restores the original opacity and calls the callback, and a
 * duration of 0 pulses without end.
 */
package com.valritor.nuts.actions;

import com.valritor.nuts.Action;
import com.valritor.nuts.ActionCallback;
import com.valritor.nuts.Node;

public class PulseAction extends Action {

	private int opacity;
	private int period;
	private int duration;

	private ActionCallback callback;
	/**
	 * -1 means not yet captured; the first step stores the node's current opacity, truncated to
	 * int.
	 */
	private int originalOpacity = -1;

	private int elapsedTime;
	private int sinceLastChange;
	
	public PulseAction(int period, int duration, int opacity, ActionCallback callback) {
		super();
		this.period = period;
		this.opacity = opacity;
		this.callback = callback;
		this.duration = duration;
	}

	@Override
	protected boolean isDone(Node node, int dt) {
		boolean done = false;

		if (this.elapsedTime >= this.duration && this.duration != 0) {
			node.setOpacity(this.originalOpacity);
			done = true;
			if (this.callback != null) this.callback.onActionComplete(this, node);
		}

		return done;
	}

	@Override
	protected void step(Node node, int dt) {
		if (originalOpacity == -1) originalOpacity = (int) node.getOpacity();

		elapsedTime += dt;
		sinceLastChange += dt;
		
		if (sinceLastChange >= period) {
			sinceLastChange = 0;
			// Switching depends on exact equality with the target opacity. Resetting
			// sinceLastChange to 0 drops any ms past period, so with a period of 200 and steps of
			// 150 a switch happens every 300 ms.
			if (node.getOpacity() == this.opacity) {
				node.setOpacity(originalOpacity);
			} else {
				node.setOpacity(this.opacity);
			}
		}
	}
}
