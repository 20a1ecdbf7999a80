/*
 * Turns a node's scene angle at a constant rate from startAngle to finalAngle over timeMs, then
 * sets the exact final angle and calls the callback. Clockwise turns increase the angle and
 * counter-clockwise turns decrease it, wrapping through 360.
 */
package com.valritor.nuts.actions;

import com.valritor.nuts.Action;
import com.valritor.nuts.ActionCallback;
import com.valritor.nuts.Node;

public class RotateAction extends Action {
	private float angularVelocity;
	private float finalAngle;
	private ActionCallback callback;

	private int elapsedTime = 0;
	private int timeMs;

	public RotateAction(float startAngle, float finalAngle, boolean clockwise, int timeMs, ActionCallback callback) {
		float dAngle;
		// dAngle is the signed sweep. Clockwise from 350 to 10 gives 360-350+10 = 20, and
		// counter-clockwise from 10 to 350 gives -10-360+350 = -20.
		if (clockwise) {
			if (startAngle <= finalAngle)
				dAngle = finalAngle - startAngle;
			else
				dAngle = 360 - startAngle + finalAngle;
		} else {
			if (startAngle <= finalAngle)
				dAngle = -startAngle - 360 + finalAngle;
			else
				dAngle = finalAngle - startAngle;
		}
		// The rate is per millisecond because step multiplies it by dt.
		this.angularVelocity = dAngle / timeMs;
		this.timeMs = timeMs;
		this.finalAngle = finalAngle;
		this.callback = callback;
	}

	public RotateAction(float startAngle, float finalAngle, boolean clockwise, int timeMs) {
		this(startAngle, finalAngle, clockwise, timeMs, null);
	}

	@Override
	public boolean isDone(Node node, int dt) {
		boolean done = false;

		if (elapsedTime >= timeMs) {
			// Setting finalAngle directly removes drift and overshoot from the summed steps.
			node.setSceneAngle(this.finalAngle);
			done = true;
			if (this.callback != null)
				this.callback.onActionComplete(this, node);
		}

		return done;
	}

	@Override
	protected void step(Node node, int dt) {
		elapsedTime += dt;
		node.setSceneAngle(node.getSceneAngle() + dt * this.angularVelocity);
	}

}
