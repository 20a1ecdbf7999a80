/*
 * Moves a node each step by its own speedX and speedY, read as units per second, and never
 * finishes.
 */
package com.valritor.nuts.actions;

import com.valritor.nuts.Action;
import com.valritor.nuts.Node;

public class MoveAction extends Action {

	@Override
	protected boolean isDone(Node node, int dt) {
		return false;
	}

	@Override
	protected void step(Node node, int dt) {
		float dt_s = dt/1000f;
		node.setPosition(node.getX() + node.speedX*dt_s,
							node.getY() + node.speedY*dt_s);
	}

}
