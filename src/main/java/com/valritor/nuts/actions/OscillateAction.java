/*
 * Swings a node sinusoidally along one axis around the position it had at its first step, and
 * never finishes.
 */
package com.valritor.nuts.actions;

import com.valritor.nuts.Action;
import com.valritor.nuts.Node;

public class OscillateAction extends Action {
	public static final int HORIZONTAL = 1;
	public static final int VERTICAL = 0;
	
	private long elapsedTime = 0;
	private float amplitude;
	private float frequency;
	private float phase;
	private int direction;
	private float x0, y0;

	public OscillateAction(float amplitude, float frequency, float phase, int direction) {
		super();
		this.amplitude = amplitude;
		this.frequency = frequency;
		this.phase = phase;
		this.direction = direction;
	}

	@Override
	protected boolean isDone(Node node, int dt) {
		return false;
	}

	@Override
	protected void step(Node node, int dt) {
		// elapsedTime is 0 only before any time has passed, so this records the rest position that
		// the swing is added to.
		if (this.elapsedTime == 0) {
			x0 = node.getX();
			y0 = node.getY();
		}
		
		elapsedTime += dt;
		
		// Dividing ms by 1000 makes frequency cycles per second and phase radians; a frequency of
		// 2 completes a cycle every 500 ms.
		float delta = (float)(this.amplitude * Math.sin(2*Math.PI*this.frequency*(elapsedTime + 0f)/1000 + this.phase));

		// Any direction value other than VERTICAL (0) moves along x.
		if (this.direction == VERTICAL)
			node.setPosition(node.getX(),
							y0 + delta);
		else
			node.setPosition(x0 + delta,
					node.getY());

	}

}
