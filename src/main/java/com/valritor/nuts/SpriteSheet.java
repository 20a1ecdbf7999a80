/*
 * Describes a bitmap cut into an equal grid of animation frames; frame size uses integer division,
 * so a 250x100 sheet with 2 rows and 4 columns gives 62x50 frames, 8 in all.
 */
package com.valritor.nuts;

import android.graphics.Bitmap;

public class SpriteSheet {
	public Bitmap bitmap;
	public int spriteWidth;
	public int spriteHeight;
	public int rowCount;
	public int columnCount;
	public int frameCount;
	public boolean reverse = false;
	public boolean mirrorX = false; // flips the bitmap horizontally
	
	public SpriteSheet(Bitmap bm, int rows, int columns) {
		bitmap = bm;
		rowCount = rows;
		columnCount = columns;
		frameCount = rows * columns;
		spriteWidth = bitmap.getWidth() / columnCount;
		spriteHeight = bitmap.getHeight() / rowCount;
	}
}
