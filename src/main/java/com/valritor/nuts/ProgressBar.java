/*
 * Shows a value between minValue and maxValue by drawing only the left part of a fill bitmap,
 * cropped from the left edge. The bar takes its size from the background bitmap when one is given,
 * adding it as a centered Sprite child; otherwise it takes the fill bitmap's size. The FillBar
 * child sits at the rounded center. setValue clamps the value and has FillBar recompute its
 * cropped width from the outer value, minValue and maxValue fields, so FillBar must exist before
 * the first setValue call.
 */
package com.valritor.nuts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A progress bar. If a background is provided, it will be centered
 * relative to the progress bar.
 */
public class ProgressBar extends Node {
	private FillBar fillBar;
	private float value;
	private float minValue;
	private float maxValue;
	
	public ProgressBar(float value, float minValue, float maxValue,  Bitmap bitmapBackground, Bitmap bitmapFill) {
		// The range is stored first because the setValue call at the end clamps against it.
		this.minValue = minValue;
		this.maxValue = maxValue;
		if (bitmapBackground == null) {
			setSize(bitmapFill.getWidth(), bitmapFill.getHeight());
		} else {
			Sprite bgSprite = new Sprite(bitmapBackground);
			setSize(bitmapBackground.getWidth(), bitmapBackground.getHeight());
			bgSprite.setPosition(this.getWidth()/2, this.getHeight()/2);
			this.addChild(bgSprite);
		}
		fillBar = new FillBar(bitmapFill);
		fillBar.setPosition(Utilities.round(this.getWidth()/2), 
				Utilities.round(this.getHeight()/2));
		addChild(fillBar);
		setValue(value);
	}
	
	/**
	 * Sets minimum and maximum values of this progress bar
	 * @param minValue
	 * @param maxValue
	 */
	public void setRange(float minValue, float maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}
	
	
	public void setValue(float value) {
		this.value = Utilities.clampf(value, minValue, maxValue);
		fillBar.adjustFillWidth();
	}
	
	public float getValue() {
		return value;
	}
	
	/**
	 * Adds delta to value, setting it afterwards. Returns a boolean indicating
	 * whether target value is reached.
	 */
	public boolean doneAfterStep(float delta, boolean targetMin, boolean targetMax) {
		boolean done;
		// The bounds are tested on the unclamped sum. Example: value 95, delta 10 and maxValue 100
		// give 105, so done takes targetMax, and setValue then clamps the value to 100. The
		// minimum test runs second, so it decides the result when both tests hold.
		value += delta;
		if (value >= maxValue) done = targetMax;
		else done = false;
		if (value <= minValue) done = targetMin;
		setValue(value);
		return done;
	}
	
	private class FillBar extends Sprite {
		private Rect dstRect = new Rect();
		private Rect srcRect = new Rect();
		
		public FillBar(Bitmap bitmap) {
			super(bitmap);
			srcRect.bottom = bitmap.getHeight();
			dstRect.bottom = bitmap.getHeight();
			srcRect.right = bitmap.getWidth();
			dstRect.right = bitmap.getWidth();
		}
		
		public void adjustFillWidth() {
			// The fraction of the range is scaled to the bitmap width. Example: value 30 in 0..100
			// with a 200 px bitmap gives 60 px. Both rectangles keep their left edge, so the crop
			// and the drawn area match.
			float width = Utilities.round((value - minValue) / (maxValue - minValue) * bitmap.getWidth());
			dstRect.right = (int)(dstRect.left + width);
			srcRect.right = (int)(srcRect.left + width);
		}

		public void draw(Canvas graphics) {
			float vpX;
			float vpY;
			float x;
			float y;
			if (!visible) return;
			Node viewPort = scene.viewport;
			vpX = getSceneX() - viewPort.getSceneX();
			vpY = getSceneY() - viewPort.getSceneY();
			x = vpX - this.anchorX * bitmap.getWidth();
			y = vpY - this.anchorY * bitmap.getHeight();
					
			// Don't draw if sprite is out of view
			if (x + bitmap.getWidth() * 2 < 0 | y + bitmap.getHeight() * 2 < 0)
				return;
			if (x - bitmap.getWidth() > ScreenManager.screenWidth | 
					y - bitmap.getHeight() > ScreenManager.screenHeight)
				return;
			
			// offsetTo moves the rectangle and keeps its width, so the fill width set by
			// adjustFillWidth survives.
			dstRect.offsetTo((int)x, (int)y);
		    Paint p = ScreenManager.paint;
		    // ScreenManager.paint is shared by everything that draws, so its alpha is restored
		    // afterwards.
		    int oldAlpha = p.getAlpha();
		    p.setAlpha(Utilities.round(getOpacity()));
	        if (sceneAngle == 0) {
	        	graphics.drawBitmap(bitmap, srcRect, dstRect, p);
	        } else {
	        	graphics.save();
	        	// The rotation pivots on the node's position relative to the viewport.
	        	graphics.rotate(sceneAngle, vpX, vpY);
	        	graphics.drawBitmap(bitmap, srcRect, dstRect, p);
	        	graphics.restore();
	        }
		    p.setAlpha(oldAlpha);
		}
	}
}
