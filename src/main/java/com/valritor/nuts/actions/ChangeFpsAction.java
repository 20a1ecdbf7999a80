/*
 * Raises an animated sprite's frame rate by 4 for each second of elapsed time and stops once the
 * rate reaches 52; the node must be an AnimatedSprite or the casts fail.
 */
package com.valritor.nuts.actions;

import com.valritor.nuts.Action;
import com.valritor.nuts.AnimatedSprite;
import com.valritor.nuts.Node;

public class ChangeFpsAction extends Action {
	private static final int FPS_INCREASE_RATE = 4;
	private static final int MAX_FPS = 52;
	
	@Override
	protected boolean isDone(Node node, int dt) {
		AnimatedSprite sprite = (AnimatedSprite)node;
		return sprite.getFPS() >= MAX_FPS;
	}

	@Override
	protected void step(Node node, int dt) {
		AnimatedSprite sprite = (AnimatedSprite)node;
		// dt is in ms, so a dt of 500 adds 2.
		sprite.setFPS(sprite.getFPS() + (dt/1000f)*FPS_INCREASE_RATE);
	}

}
