/*
 * Builds a full-screen promotion scene: a scaled background, a title near the top, a translucent
 * rounded box holding the promo text, and two hand-drawn buttons below it. All bitmaps and
 * positions are computed once in the constructor, reusing one Paint whose colour, alpha and style
 * are reset before each shape. A touch-down lets the first button that claims it register the
 * press, and a touch-up on "Yes" opens the market link while "No" or the Back key exits through
 * the shared GameActivity.
 */
package com.valritor.tfsintro;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.valritor.nuts.Button;
import com.valritor.nuts.Label;
import com.valritor.nuts.MainActivity;
import com.valritor.nuts.Scene;
import com.valritor.nuts.ScreenManager;
import com.valritor.nuts.Sprite;
import com.valritor.nuts.Utilities;

public class SP2Scene extends Scene {
	/**
	 * The indices are fixed: onTouchEvent sends index 0 to the market and index 1 to exit.
	 */
	private Button[] promoButton = new Button[2];	// 0 = "Yes"; 1 = "No"
	
	public SP2Scene() {
		Sprite bg = new Sprite(Utilities.scaleToFullScreen(R.drawable.sp2_bg));
		bg.setPosition(ScreenManager.screenWidth / 2, ScreenManager.screenHeight / 2);
		addChild(bg);
		
		// Both axes use the horizontal scale so the title keeps its aspect ratio.
		float titleScale = 0.55F * ScreenManager.scaleX;
		Bitmap b = Utilities.getScaledBitmap(R.drawable.sp2_title, titleScale, titleScale);
		Sprite title = new Sprite(b);
		// Anchor (0.5, 0) puts the title's top-centre at the position, so its top edge sits 5%
		// down the screen.
		title.setAnchorPoint(0.5F, 0.0F);
		title.setPosition(ScreenManager.screenWidth / 2, ScreenManager.screenHeight * 0.05F);
		addChild(title);
		
		// construct promo text
		
		int boxAlpha = 192;
		float sf = ScreenManager.scaleFactor;
		int fontSize = (int) (24 * sf);
		Typeface tf = Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC);
		
		Label promoLabel = new Label(MainActivity.context.getResources().getString(R.string.PROMO_TEXT), tf, fontSize, 0xFF000000, ScreenManager.screenWidth * 0.8F, Align.CENTER);
		// The box is three font sizes taller than the wrapped label, giving 1.5 font sizes of
		// padding above and below the centred text.
		int margin = fontSize * 3;
		// The box is 90% of the screen width while the label wraps at 80%, leaving 5% of screen
		// width on each side.
		Bitmap bm = Bitmap.createBitmap((int) (ScreenManager.screenWidth * 0.9), (int) (promoLabel.getHeight() + margin), Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(0xFFFFFFFF);
		p.setStyle(Style.FILL);
		// setColor replaces the alpha, so the 192/255 translucency must be applied after it.
		p.setAlpha(boxAlpha);
		
		RectF r = new RectF(0.0F, 0.0F, bm.getWidth(), bm.getHeight());
		float radius = 5.0F * sf;
		canvas.drawRoundRect(r, radius, radius, p);
		
		p.setColor(Color.DKGRAY);
		p.setStyle(Style.STROKE);
		p.setStrokeWidth(3.0F * sf);
		// The stroke is centred on its path, so insetting the rectangle keeps most of the 3*sf
		// border inside the bitmap; the smaller radius follows the inner curve.
		r.inset(1.25F * sf, 1.25F * sf);
		canvas.drawRoundRect(r, radius * 0.8F, radius * 0.8F, p);
		
		p.setStrokeWidth(1);
		p.setStyle(Paint.Style.FILL);
		p.setColor(0xFF000000);
		p.setAlpha(0xFF);
		
		Sprite promoBox = new Sprite(bm);
		promoBox.setAnchorPoint(0.5F, 0.0F);
		// Coordinates are in the box's own space, because the label becomes the box's child.
		promoLabel.setPosition(promoBox.getWidth() / 2.0F, promoBox.getHeight() / 2.0F);
		promoBox.addChild(promoLabel);
		
		
		// construct buttons
		
		float percentageWidth = 0.42F;
		// At 42% width each, buttons placed at 5% and 53% leave a 6% gap between them and 5%
		// margins at both sides.
		float w = ScreenManager.screenWidth * percentageWidth;
		bm = Bitmap.createBitmap((int) w, fontSize * 3, Config.ARGB_8888);
		Bitmap noBitmap = Bitmap.createBitmap((int) w, fontSize * 3, Config.ARGB_8888);
		canvas = new Canvas(bm);
		p.setColor(0xFFFFFFFF);
		p.setStyle(Style.FILL);
		p.setAlpha(boxAlpha);
		
		r = new RectF(0.0F, 0.0F, bm.getWidth(), bm.getHeight());
		radius = 5.0F * sf;
		canvas.drawRoundRect(r, radius, radius, p);
		
		p.setColor(Color.DKGRAY);
		p.setStyle(Style.STROKE);
		p.setStrokeWidth(3.0F * sf);
		r.inset(1.25F * sf, 1.25F * sf);
		canvas.drawRoundRect(r, radius * 0.8F, radius * 0.8F, p);
		
		p.setStrokeWidth(1);
		p.setStyle(Paint.Style.FILL);
		p.setColor(0xFF000000);
		p.setAlpha(0xFF);
		p.setTypeface(tf);
		p.setTextSize(fontSize);
		String text = MainActivity.context.getResources().getString(R.string.PROMO_YES);

		float x = (bm.getWidth() - p.measureText(text)) / 2.0F;
		float textHeight = p.descent() - p.ascent();
		// Baseline = top of the vertically centred text block minus ascent (negative). Example:
		// height 72, ascent -20, descent 5 gives textHeight 25 and y = 23.5 + 20 = 43.5.
		float y = (bm.getHeight() - textHeight) / 2.0F - p.ascent();
		canvas.drawText(text, x, y, p);

		promoButton[0] = new Button(bm);
		// A top-left anchor makes the later setPosition calls place the button's left edge.
		promoButton[0].setAnchorPoint(0.0F, 0.0F);
		canvas = new Canvas(noBitmap);
		p.setColor(0xFFFFFFFF);
		p.setStyle(Style.FILL);
		p.setAlpha(boxAlpha);
		
		r = new RectF(0.0F, 0.0F, noBitmap.getWidth(), noBitmap.getHeight());
		canvas.drawRoundRect(r, radius, radius, p);
		
		p.setColor(Color.DKGRAY);
		p.setStyle(Style.STROKE);
		p.setStrokeWidth(3.0F * sf);
		r.inset(1.25F * sf, 1.25F * sf);
		canvas.drawRoundRect(r, radius * 0.8F, radius * 0.8F, p);
		
		p.setStrokeWidth(1);
		p.setStyle(Paint.Style.FILL);
		p.setColor(0xFF000000);
		p.setAlpha(0xFF);
		p.setTypeface(tf);
		p.setTextSize(fontSize);
		text = MainActivity.context.getResources().getString(R.string.PROMO_NO);

		x = (noBitmap.getWidth() - p.measureText(text)) / 2.0F;
		textHeight = p.descent() - p.ascent();
		y = (noBitmap.getHeight() - textHeight) / 2.0F - p.ascent();
		canvas.drawText(text, x, y, p);

		promoButton[1] = new Button(noBitmap);
		promoButton[1].setAnchorPoint(0.0F, 0.0F);

 		float currentY = title.getY() + title.getHeight();
		float totalHeight = promoBox.getHeight() + promoButton[0].getHeight() + fontSize;
		// Splits the space left below the title evenly above and below the box-plus-buttons group.
		// Example: screen 800, title bottom 150, group 450 gives an offset of 100, so the box
		// starts at 250.
		currentY += (ScreenManager.screenHeight - currentY - totalHeight) / 2.0F;
		promoBox.setPosition(ScreenManager.screenWidth / 2, currentY);
		addChild(promoBox);
		
		// Buttons sit one font size below the box, matching the gap counted in totalHeight.
		currentY += promoBox.getHeight() + fontSize;
		promoButton[0].setPosition((int) (0.05F * ScreenManager.screenWidth), currentY);
		addChild(promoButton[0]);
		promoButton[1].setPosition((int) (0.53F * ScreenManager.screenWidth), currentY);
		addChild(promoButton[1]);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int actionCode = e.getAction();
		// Adding 0.5 before truncating rounds non-negative coordinates to the nearest pixel.
		int x = (int) (e.getX() + 0.5);
		int y = (int) (e.getY() + 0.5);
		
		switch (actionCode) {
			case MotionEvent.ACTION_DOWN:
				// Stops at the first button that accepts the press.
				for (int i = 0; i < promoButton.length; i++) {
					if (promoButton[i].receivedDownEventAt(x, y))
						break;
				}
				break;
        
			case MotionEvent.ACTION_UP:
				if (promoButton[0].receivedUpEventAt(x, y)) {	// "Yes" button pushed
					GameActivity.goToMarket(GameActivity.sp2uri);
				} else if (promoButton[1].receivedUpEventAt(x, y)) {	// "No" button pushed
					GameActivity.sharedInstance.onExit();
				}
				break;
		}
		
		// Every touch is reported as consumed.
		return true;
	}

	@Override
	protected boolean onKeyDown(int keyCode, KeyEvent event){
		// Only Back is handled; other keys return false.
		boolean result = false;
		
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				GameActivity.sharedInstance.onExit();	
				result = true;
				break;
		}
		
		return result;
	}
}
