package com.valritor.nuts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class TiledBackground extends Sprite {
	/** Enable the background image to tile horizontally. This will
	 * have no effect unless the view window is larger than the background.
	 */
	private boolean isTiledX = false;
	/** Enable the background image to tile vertically. This will
	 * have no effect unless the view window is larger than the background.
	 */
	private boolean isTiledY = false;
	/**
	 * Parallax Factor affects the difference between the scrolling 
	 * speed of the background and the scrolling speed of the foreground.
	 * The default setting has the background scrolling at the same
	 * speed as the foreground (i.e. parallaxFactor = 1.0);
	 * Setting a smaller value will make the background scroll at 
	 * a slower rate than the foreground, and setting a larger value 
	 * results in the background scrolling at a faster rate. For example
	 * a setting of 0.1 will make the background appear to have 1/10th
	 * the distance traveled compared to the foreground, and a value of
	 * 5 will result in the background appearing to move 5 times
	 * farther than the foreground seems to move. 
	 * Set the values using setParallaxFactor()
	 */
	private float parallaxFactorX = 1.f;
	private float parallaxFactorY = 1.f;
	
	public TiledBackground(Bitmap image) {
		super(image);
		setAnchorPoint(0.f, 0.f);
	}
	
	public void setTileMode(boolean tileX, boolean tileY) {
		isTiledX = tileX;
		isTiledY = tileY;
	}
	public void setParallaxFactor(float factorX, float factorY) {
		this.parallaxFactorX = factorX;
		this.parallaxFactorY = factorY;
	}
	
    public void draw(Canvas graphics) {
    	if (visible) {
     		Node vp = scene.viewport;
    		// The viewport offset is scaled by the parallax factor; at 0.5 the background moves
    		// half as far as the viewport.
    		float vx = vp.getSceneX() * parallaxFactorX;
    		float vy = vp.getSceneY() * parallaxFactorY;
    		// Math.floor keeps negative offsets on the correct tile; a plain cast would turn -0.5
    		// into 0. Example: vx 250, sceneX 0, width 100 and viewport width 480 give tiles 2 to
    		// 7.
    		int leftTile = (int)Math.floor((vx - getSceneX()) / getWidth());
    		int rightTile = (int)Math.floor((vp.getWidth() + vx - getSceneX()) / getWidth());
    		
    		int topTile = (int)Math.floor((vy - getSceneY()) / getHeight());
    		int bottomTile = (int)Math.floor((vp.getHeight() + vy - getSceneY()) / getHeight());
    		
    		Paint p = ScreenManager.paint;
    		int oldAlpha = p.getAlpha();
    		p.setAlpha(Utilities.round(getOpacity()));
    		
    		for (int i = leftTile; i <= rightTile; i++) {
    			// Without tiling on an axis, only tile 0, the image at its own position, is drawn,
    			// and only when it falls within the visible range.
    			if (isTiledX || i == 0) {
    				float bx = getSceneX() + i * getWidth() - vx;
    				for (int j = topTile; j <= bottomTile; j++) {
    					if (isTiledY || j == 0) {
    						float by = getSceneY() + j * getHeight() - vy;
    						graphics.drawBitmap(bitmap, bx, by, p);
    					}
    				}
    			}
    		}
    		
    		p.setAlpha(oldAlpha);
    	}
    }	
}
