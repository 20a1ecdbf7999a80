/*
 * Moves a node in a straight line at constant speed for timeMs. Then it places the node exactly at
 * the destination and calls the callback.
 */
package com.valritor.nuts.actions;

import com.valritor.nuts.Action;
import com.valritor.nuts.ActionCallback;
import com.valritor.nuts.Node;

public class MoveToAction extends Action {
	private float destX, destY;
	private float speedX, speedY;
	private ActionCallback callback;

	private int elapsedTime = 0;
	private int timeMs;
	
	public MoveToAction(float fromX, float fromY, float toX, float toY, int timeMs, ActionCallback callback) {
		this.destX = toX;
		this.destY = toY;
		// Speeds are per millisecond because step multiplies them by dt directly; moving 100 over
		// 500 ms gives 0.2.
		this.speedX = (toX - fromX)/timeMs;
		this.speedY = (toY - fromY)/timeMs;
		this.timeMs = timeMs;
		this.callback = callback;
	}
	
	@Override
	protected boolean isDone(Node node, int dt) {
		boolean done = false;

		if (elapsedTime >= this.timeMs) {
			// Snapping removes the drift from summed steps, including overshoot when the last dt
			// passes timeMs.
			node.setPosition(this.destX, this.destY);
			done = true;
			if (this.callback != null) this.callback.onActionComplete(this, node);
		}

		return done;
	}

	@Override
	protected void step(Node node, int dt) {
		elapsedTime += dt;
		node.setPosition(node.getX() + this.speedX*dt,
				node.getY() + this.speedY*dt);
	}

}
