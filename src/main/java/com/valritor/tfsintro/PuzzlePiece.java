/*
 * Sprite for a puzzle piece that also holds a home position and a locked flag.
 */
package com.valritor.tfsintro;

import android.graphics.Bitmap;

import com.valritor.nuts.Sprite;

public class PuzzlePiece extends Sprite {
	
	float homeX;
	float homeY;
	boolean isLocked = false;
	
	public PuzzlePiece(Bitmap bm) {
		super(bm);

	}
}
