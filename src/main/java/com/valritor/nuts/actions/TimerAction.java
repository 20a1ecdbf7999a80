/*
 * Adds up the ms of each step and, once delay is reached, reports done and calls the callback with
 * itself, whose getId returns the id given at construction.
 */
package com.valritor.nuts.actions;

import com.valritor.nuts.Action;
import com.valritor.nuts.ActionCallback;
import com.valritor.nuts.Node;

public class TimerAction extends Action {
	private int delay;
	private ActionCallback callback;
	private int elapsedTime = 0;
	private int timerId;
	
	public TimerAction(int delay, int timerId, ActionCallback callback) {
		super();
		this.delay = delay;
		this.callback = callback;
		this.timerId = timerId;
	}

	public int getId() {
		return this.timerId;
	}
	
	@Override
	protected boolean isDone(Node node, int dt) {
		boolean done = false;

		// The node is never changed; it is only passed on to the callback.
		if (elapsedTime >= this.delay) {
			done = true; 
			if (this.callback != null) this.callback.onActionComplete(this, node);
		}

		return done;
	}

	@Override
	protected void step(Node node, int dt) {
		elapsedTime += dt;
	}

}
