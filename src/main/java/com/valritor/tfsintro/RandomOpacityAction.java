/*
 * Sets a random opacity on every step until the duration passes, then removes the target from its
 * parent.
 */
package com.valritor.tfsintro;

import com.valritor.nuts.Action;
import com.valritor.nuts.Node;
import com.valritor.nuts.Utilities;

public class RandomOpacityAction extends Action {
	
	private int durationMs, elapsedTime=0, minOpacity, opInterval;
	
	public RandomOpacityAction(int minOpacity, int maxOpacity, int durationMs){
		this.minOpacity = minOpacity;
		this.opInterval = maxOpacity - minOpacity;
		this.durationMs = durationMs;
	}

	@Override
	protected boolean isDone(Node target, int dt) {
		if(elapsedTime >= durationMs) {
			if (target.getParent()!=null) {
				target.getParent().removeChild(target);
			}
			return true;
		} else
			return false;
	}

	@Override
	protected void step(Node target, int dt) {
		elapsedTime += dt;
		// Values run from minOpacity to maxOpacity minus one; nextInt throws
		// IllegalArgumentException unless maxOpacity exceeds minOpacity.
		target.setOpacity(minOpacity + Utilities.random.nextInt(opInterval));
	}
}
