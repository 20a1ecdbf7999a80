/*
 * Places a help arrow sprite at a position, turns it to a multiple of 90 degrees and starts it
 * oscillating along its axis.
 */
package com.valritor.tfsintro;

import android.graphics.Bitmap;

import com.valritor.nuts.Sprite;
import com.valritor.nuts.Utilities;
import com.valritor.nuts.actions.OscillateAction;

public class HelpArrow extends Sprite {
	public HelpArrow(float x, float y, float angle) {
		Bitmap arrowBitmap = Utilities.getScaledBitmap(R.drawable.helper);
		setBitmap(arrowBitmap);
		setPosition(x, y);
		// round the angle toward zero to a multiple of 90 degrees
		setSceneAngle(((int)(angle/90)) * 90);
		// Oscillates by one bitmap width; the last argument is 1 for 0 or 180 degrees and 0
		// otherwise, e.g. an angle of 135 becomes 90 and gets 0.
		addAction(new OscillateAction(
				arrowBitmap.getWidth(), 
				2,
				0, 
				sceneAngle == 0 || sceneAngle == 180 ? 1 : 0));
	}
}
