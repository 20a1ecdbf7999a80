/*
 * Moves a node's y along an underdamped spring curve that settles at y1, starting after delayMs.
 * When the curve's decay envelope drops below a small screen-scaled threshold, it snaps the node
 * to y1 and calls the callback.
 */
package com.valritor.nuts.actions;

import com.valritor.nuts.Action;
import com.valritor.nuts.ActionCallback;
import com.valritor.nuts.Node;
import com.valritor.nuts.ScreenManager;

public class DampedDropAction extends Action {
	private long elapsedTime = 0;
	private int delay = 0;
	private static final float DELTA = 5f * ScreenManager.scaleY;
	private float y1;
	private float Zeta, W0, A, Wd, B;
	private ActionCallback callback;

	public DampedDropAction(float y0, float y1, float Vy0, float Omega0, float Zeta, int delayMs, ActionCallback callback) {
		super();
		this.y1 = y1;
		this.Zeta = Zeta;
		this.W0 = Omega0;
		this.A = y0 - y1;
		// Damped angular frequency; Zeta must be below 1, or Math.sqrt of a negative gives NaN.
		this.Wd = (float)(this.W0*Math.sqrt(1f - Zeta*Zeta));
		// A and B are set so that at t=0 the offset from y1 is y0-y1 and its velocity is Vy0.
		this.B = (this.W0*this.Zeta*this.A + Vy0) / this.Wd;
		this.delay = delayMs;
		this.callback = callback;
	}

	@Override
	protected boolean isDone(Node node, int dt) {
		boolean done = false;
		float t = (elapsedTime - this.delay) / 1000f;
		// The exponential times |A|+|B| bounds the offset's size at time t; during the delay t is
		// negative, which makes the bound larger.
		float limit = (float)Math.exp(-this.Zeta*this.W0*t) * (Math.abs(this.A) + Math.abs(this.B));

		if(limit < this.DELTA) {
			node.setPosition(node.getX(), this.y1);
			done = true;
			if (this.callback != null) this.callback.onActionComplete(this, node);
		}
		return done;
	}

	@Override
	protected void step(Node node, int dt) {
		this.elapsedTime += dt;
		// The node is not moved until delay ms have passed.
		if(elapsedTime >= this.delay) {
			float t = (this.elapsedTime - this.delay) / 1000f;
			// This is the offset from y1: an exponential decay times a cosine and sine at the
			// damped frequency.
			float y = (float)(Math.exp(-this.Zeta*this.W0*t) * (A*Math.cos(this.Wd*t) + B*Math.sin(this.Wd*t)));

			node.setPosition(node.getX(), this.y1 + y);
		}
	}

}
