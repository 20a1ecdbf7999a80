/*
 * Shows a pair of opposite-facing arrows that oscillate half a cycle apart, laid out vertically or
 * horizontally, hidden until show is called. Switching orientation hides them and removes their
 * actions, so show must be called again.
 */
package com.valritor.tfsintro;

import android.graphics.Bitmap;

import com.valritor.nuts.Node;
import com.valritor.nuts.Sprite;
import com.valritor.nuts.Utilities;
import com.valritor.nuts.actions.OscillateAction;

public class HintArrows extends Node {
	private Sprite[] arrow;
	private float distance;
	private boolean isVertical;
	
	public HintArrows() {
		arrow = new Sprite[2];
		Bitmap arrowBitmap = Utilities.getScaledBitmap(R.drawable.helper);
		// Integer division: a 41-pixel bitmap gives 20.
		distance = arrowBitmap.getHeight()/2;
		for (int i=0; i<arrow.length; i++) {
			arrow[i] = new Sprite(arrowBitmap);
			addChild(arrow[i]);
		}
		visible = false;
	}
	
	public void show() {
		if (isVertical) {
			arrow[0].setSceneAngle(90);
			arrow[1].setSceneAngle(270);
			arrow[0].setPosition(-distance, 0);
			arrow[1].setPosition(distance, 0);
			arrow[0].addAction(new OscillateAction(distance, 2, 0, 0));
			// Phase pi makes this arrow move opposite to the first, so the pair pulses in and out
			// together.
			arrow[1].addAction(new OscillateAction(distance, 2, (float)Math.PI, 0));
		} else {
			arrow[0].setSceneAngle(0);
			arrow[1].setSceneAngle(180);
			arrow[0].setPosition(0, -distance);
			arrow[1].setPosition(0, distance);
			arrow[0].addAction(new OscillateAction(distance, 2, 0, 1));
			arrow[1].addAction(new OscillateAction(distance, 2, (float)Math.PI, 1));
		}
		visible = true;
	}

	public void hide() {
		arrow[0].removeAllActions();
		arrow[1].removeAllActions();
		visible = false;
	}

	/**
	 * Takes effect on the next show call.
	 */
	public void setVertical() {
		hide();
		isVertical = true;
	}

	public void setHorizontal() {
		hide();
		isVertical = false;
	}
}
