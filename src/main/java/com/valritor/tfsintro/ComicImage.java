/*
 * Draws one rectangular region of a bitmap at 1:1 size, with text labels as children. draw turns
 * the scene position into viewport coordinates and skips images far off screen. It then moves
 * dstRect there and blits srcRect with the node's opacity, rotating about the anchor point when
 * sceneAngle is nonzero. Last it draws the children and restores the shared paint's alpha.
 */
package com.valritor.tfsintro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.valritor.nuts.Label;
import com.valritor.nuts.Node;
import com.valritor.nuts.ScreenManager;
import com.valritor.nuts.Sprite;
import com.valritor.nuts.Utilities;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class has both background image and text to display
 *
 */
public class ComicImage extends Sprite {
	private Rect srcRect;
	private Rect dstRect;
	
	public ComicImage(Bitmap bm, Rect srcRect) {
		super(bm);
		this.srcRect = srcRect;
		// A separate rect of the same size, so offsetTo in draw moves only the destination and the
		// region is never scaled.
		this.dstRect = new Rect(srcRect.left, srcRect.top, srcRect.right, srcRect.bottom);
		setAnchorPoint(0, 0);
		setSize(srcRect.width(), srcRect.height());
	}
	
	/**
	 * Every key of textLines needs an entry in textPos, given as offsets from the image's top-left
	 * corner, since the anchor is (0, 0).
	 */
	public void addText(Hashtable<Integer, String> textLines, Hashtable<Integer, int[]> textPos) {
		Enumeration<Integer> keys = textLines.keys();
		while (keys.hasMoreElements()) {
			int key = keys.nextElement();
			Label txt = new Label(textLines.get(key), Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL), (int)(12 * ScreenManager.scaleFactor), 0xFF000000);
			int[] pos = textPos.get(key);
			txt.setPosition(pos[0], pos[1]);
			addChild(txt);
		}
	}
	
	@Override
	public void draw(Canvas graphics) {
		if (visible) {
			Node viewport = scene.viewport;
			float vpX = getSceneX() - viewport.getSceneX();
			float vpY = getSceneY() - viewport.getSceneY();
			
			float ix = vpX - anchorX * getWidth();
			float iy = vpY - anchorY * getHeight();
			
			//no need to draw the bitmap if the image is more than 1 width/height of the bitmap outside the screen
			if (ix + getWidth() * 2 < 0 || iy + getHeight() * 2 < 0 || ix - getWidth() > ScreenManager.screenWidth || iy - getHeight() > ScreenManager.screenHeight) {
				return;
			}
			
			dstRect.offsetTo((int)ix, (int)iy);
			Paint p = ScreenManager.paint;
			// ScreenManager.paint is shared by all drawing, so its alpha is saved here and
			// restored after the children are drawn.
			int initialAlpha = p.getAlpha();
			p.setAlpha(Utilities.round(getOpacity()));
			if (sceneAngle == 0) {
		        graphics.drawBitmap(bitmap, srcRect, dstRect, p);
			}
			else {
				graphics.save();
				graphics.rotate(sceneAngle, vpX, vpY);
		        graphics.drawBitmap(bitmap, srcRect, dstRect, p);
				graphics.restore();
			}
	        
			//draw any attached children on top, i.e. new layer
			for (int i = 0; i < children.size(); i++) {
				children.elementAt(i).draw(graphics);
			}
			p.setAlpha(initialAlpha);
		}
	}
	

	
	
}
