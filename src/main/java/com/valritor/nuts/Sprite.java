package com.valritor.nuts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Sprite extends Node {
	protected Bitmap bitmap; // optional, the graphic displayed.
	
	public Sprite() {
		super();
	}
	
	public Sprite(Bitmap bm) {
		super();
		setBitmap(bm);
	}
	
	/**
	 * Size follows the new bitmap; bm must not be null.
	 */
	public void setBitmap(Bitmap bm) {
		if (bitmap != null) {
			synchronized (bitmap) {
				bitmap = bm;
			}
		} else {
			bitmap = bm;
		}
		setSize(bm.getWidth(), bm.getHeight());
	}
	
	public Bitmap getBitmap() { 
		return bitmap;
	}
	
	public void draw(Canvas graphics) {
		if (visible && bitmap == null) {
			// Without a bitmap only the children are drawn.
			super.draw(graphics);
		}
		else if (visible) {
			// Node viewport shifts the user view. 
			Node viewport = scene.viewport;
			
			// absolute location is relative to the current scene.
			float vpX = getSceneX() - viewport.getSceneX();
			float vpY = getSceneY()	- viewport.getSceneY();
			
			// The anchor point indicates to position of the Node
			// relative to the size of the sprite.
			float bmX = vpX - (anchorX * bitmap.getWidth());
			// With an anchor of 0.5 and a 64-pixel bitmap, the image starts 32 pixels left of or
			// above the node point.
			float bmY = vpY - (anchorY * bitmap.getHeight());
			
			// If changes were made to opacity we need to update
			// the paint object that is used for the bitmap.
			Paint p = ScreenManager.paint;
			// The paint is shared by all drawing, so its alpha is saved here and put back at the
			// end.
			int oldAlpha = p.getAlpha();
			p.setAlpha(Utilities.round(getOpacity()));
			
			if (sceneAngle == 0.f && getScale() == 1.0f) {
				// use this entry for speed
				// Note the sprite location coordinates indicate 
				// the topleft corner of the bitmap.
				graphics.drawBitmap(bitmap, bmX, bmY, p);
				// Finally we pass the draw command to the sprite
				// children in case they are also children of the sprite.
				super.draw(graphics);
			} else {
				// Rotate and/or scale here if needed
				graphics.save();
				// Turn on filtering for smooth scaling.
				boolean filter = p.isFilterBitmap();
				boolean aa = p.isAntiAlias();
				p.setFilterBitmap(true);
				p.setAntiAlias(true);
				
				if (sceneAngle != 0.f) {
					graphics.rotate(sceneAngle, vpX, vpY);
				}
				if (getScale() != 1.f) {
					// Scale around the registration point
					// (i.e. the current screen coordinate)
					graphics.scale(getScale(), getScale(), vpX, vpY);				
				}
				// matrix is applied to the drawing commands here.
				graphics.drawBitmap(bitmap, bmX, bmY, p);
				// Children draw before restore, so they inherit this sprite's rotation and scale
				// around its point.
				super.draw(graphics);
				
				// restore paint and canvas
				p.setAntiAlias(aa);
				p.setFilterBitmap(filter);
				graphics.restore();
			}
			
			// restore original alpha property
			p.setAlpha(oldAlpha);
		}
	}
}
