/*
 * Changes a node's opacity by opacityStep per second, kept within 0 to 255, until it reaches
 * finalOpacity. The sign of the step decides whether the target acts as a floor or a ceiling.
 */
package com.valritor.nuts.actions;

import com.valritor.nuts.Action;
import com.valritor.nuts.ActionCallback;
import com.valritor.nuts.Node;
import com.valritor.nuts.Utilities;

public class FadeAction extends Action {
	private float opacityStep;
	private float finalOpacity;
	private ActionCallback callback;

	public FadeAction(float opacityStep, float finalOpacity) {
		this(opacityStep, finalOpacity, null);
	}
	
	public FadeAction(float opacityStep, float finalOpacity, ActionCallback callback) {
		this.opacityStep = opacityStep;
		this.finalOpacity = finalOpacity;
		this.callback = callback;
	}
	
	@Override
	public boolean isDone(Node node, int dt) {
		boolean done = false;

		if(this.opacityStep < 0) {
			if(node.getOpacity() <= this.finalOpacity) done = true;	// decreasing opacity
		}
		else {
			if(node.getOpacity() >= this.finalOpacity) done = true;	// increasing opacity
		}

		// The callback runs on every isDone call that finds the target reached.
		if (done && this.callback != null) this.callback.onActionComplete(this, node);

		return done;
	}

	@Override
	protected void step(Node node, int dt) {
		// For example, a step of -100 at a dt of 50 lowers opacity by 5.
		node.setOpacity(Utilities.clampf(node.getOpacity() + this.opacityStep * (dt/1000f), 0f, 255f));
	}
}
