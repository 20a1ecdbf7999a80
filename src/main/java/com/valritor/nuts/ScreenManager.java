/*
 * An Android View that hosts the current Scene. It draws the scene, forwards touch and key events
 * to it and, when its size becomes known, computes screen-wide static size, scale and margin
 * values. Those statics are read by other classes; Scene sizes itself from screenWidth and
 * screenHeight. For that reason they are set before MainActivity.onScreenReady is called. Events
 * go back to View's own handling when there is no scene or the scene does not consume them.
 */
package com.valritor.nuts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class ScreenManager extends View {
	public static Paint paint = new Paint();
	static ScreenManager sharedInstance;
	long renderingTime = 0;
	private int fpsIndex = 0;
	private int[] fpsHistory = new int[10];
	static Scene scene;
	
    // Screen size, resize factors, and margins
    public static int screenWidth, screenHeight;
    public static float scaleFactor = 1;
	public static float scaleX = 1f, scaleY = 1f;
	public static float avgScale = 1;
	public static int sideMargin = 0;
	public static int verticalMargin = 0;
	private static float defaultWidth = 320, defaultHeight = 480;
    
	private static final boolean SHOW_FPS = false;
	
	/**
	 * The parameters come in height, width order.
	 */
	public static void setDefaultDimensions(float height, float width) {
		defaultHeight = height;
		defaultWidth = width;
	}
	
	public ScreenManager(Context context) {
        super(context); 
        ScreenManager.sharedInstance = this;
        setFocusableInTouchMode(true);
        paint.setColor(Color.WHITE);
	}
	
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	float surfaceWidth, surfaceHeight;
    	final boolean landscape = (w > h);
    	// In landscape the default dimensions are swapped. Example: a 720x1280 view with defaults
    	// 320x480 gives scaleX 2.25, scaleY about 2.667, scaleFactor 2.25 and avgScale about
    	// 2.458. The side margin is 0 and the vertical margin is (1280 - 1080) / 2 = 100.
    	surfaceWidth = (landscape ? defaultHeight : defaultWidth);
    	surfaceHeight = (landscape ? defaultWidth : defaultHeight);
    	screenWidth = w;
    	screenHeight = h;
    	ScreenManager.scaleX = w / surfaceWidth;
    	ScreenManager.scaleY = h / surfaceHeight;    	  	
    	ScreenManager.scaleFactor = Math.min(scaleX, scaleY);
    	ScreenManager.avgScale = (scaleX + scaleY) / 2;
        sideMargin = (int)((w - scaleFactor * surfaceWidth)/2);   
        verticalMargin = (int)((h - scaleFactor * surfaceHeight)/2);
        MainActivity.sharedInstance.onScreenReady();
    }

	protected void onDraw(Canvas graphics) {
		long now;
		
		now = System.currentTimeMillis();
		if (scene != null) scene.draw(graphics);

		// renderingTime holds the milliseconds spent in scene.draw.
		renderingTime = System.currentTimeMillis() - now;
	}
	
    public boolean onTouchEvent(MotionEvent motionEvent) {
    	if (scene != null && scene.onTouchEvent(motionEvent))
    		return true;
    	return super.onTouchEvent(motionEvent);
    }
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (scene != null && scene.onKeyDown(keyCode, event))
    		return true;
		return super.onKeyDown(keyCode, event);
	}
	
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	if (scene != null && scene.onKeyUp(keyCode, event))
    		return true;
		return super.onKeyUp(keyCode, event);
    }
	
    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
    	if (scene != null && scene.onKeyMultiple(keyCode, repeatCount, event))
    		return true;
		return super.onKeyMultiple(keyCode, repeatCount, event);
	}

}
