/*
 * Builds a promotional screen: a full-screen background with an animated fish layer, a block of
 * text read from a UTF-16 asset, and a button that opens the store page through
 * GameActivity.goToMarket. The text and the button are stacked as one block, centered vertically,
 * and both start fully transparent before their fade actions run. Touches are mapped to scene
 * coordinates and passed to the button. The back key replaces this scene with a new LevelScene.
 */
package com.valritor.tfsintro;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.valritor.nuts.Button;
import com.valritor.nuts.Director;
import com.valritor.nuts.Label;
import com.valritor.nuts.Scene;
import com.valritor.nuts.ScreenManager;
import com.valritor.nuts.SoundFactory;
import com.valritor.nuts.Sprite;
import com.valritor.nuts.Utilities;
import com.valritor.nuts.actions.FadeAction;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PromoScene extends Scene {
	
	private Bitmap bgBitmap;
	private Sprite bg;
	private Button getFullGame;
	private FishSystem	fishSystem;
	

	public PromoScene() {
		
		bgBitmap = Utilities.scaleToFullScreen(R.drawable.shoal);
		bg = new Sprite(bgBitmap);
		bg.setPosition(ScreenManager.screenWidth/2, ScreenManager.screenHeight/2);
		addChild(bg, -3);
		
		// Sized to the background and attached to it at its center, so the fish layer is drawn as
		// part of the background sprite.
		fishSystem = new FishSystem(R.drawable.shoal_foreground, bg.getWidth(), bg.getHeight());
		fishSystem.setPosition(bg.getWidth()/2, bg.getHeight()/2);
		bg.addChild(fishSystem);
		
		Typeface type = Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC);
		
		Label label = new Label(getCreditsText(), type, (int)(20*ScreenManager.scaleFactor), Color.YELLOW, 
									Color.BLACK, ScreenManager.screenWidth * 0.9f, Paint.Align.CENTER);
		
		getFullGame = new Button(Utilities.getScaledBitmap(R.drawable.mainmenu_button));
		Label text = new Label("Get full game", type, (int)(20*ScreenManager.scaleFactor), Color.WHITE, Color.BLACK);
		text.setPosition(getFullGame.getWidth() / 2, getFullGame.getHeight() / 2);
		getFullGame.addChild(text);
		
		// For example, a 100-pixel label and a 60-pixel button give a 30-pixel gap and a 190-pixel
		// block. On an 800-pixel screen, blockTop is 305 and the button's top sits at 435.
		float space = label.getHeight()*0.3f;
		float blockHeight = label.getHeight() + space  + getFullGame.getHeight();
		float blockTop = (ScreenManager.screenHeight - blockHeight)/2;
		
		// A top anchor makes blockTop the label's top edge, which the layout arithmetic above
		// assumes.
		label.setAnchorPoint(0.5f, 0f);
		label.setPosition(ScreenManager.screenWidth/2, blockTop);
		getFullGame.setAnchorPoint(0.5f, 0f);
		getFullGame.setPosition(ScreenManager.screenWidth/2, blockTop+space+label.getHeight());
		
		label.setOpacity(0f);
		label.addAction(new FadeAction(255f, 255f));
		
		getFullGame.setOpacity(0f);
		getFullGame.addAction(new FadeAction(127f, 255f));
		
		addChild(label);
		addChild(getFullGame);
		
		SoundFactory.playMusic();
	}
	
	/**
	 * Keeps each line with a trailing newline for the multi-line label. Any failure is only
	 * printed, and the text read so far, possibly empty, is returned.
	 */
	private String getCreditsText() {
		InputStream is;
		String s;
		BufferedReader br;
		StringBuffer text = new StringBuffer();
		try {
			is = GameActivity.context.getAssets().open("data/promo.txt");
			// The asset must be stored as UTF-16, or the decoded text is garbled.
			br = new BufferedReader(new InputStreamReader(is, "UTF-16"));
			while(true) {
				s = br.readLine();
				if(s == null) {
					break;
				}
				text.append(s);
				text.append("\n");
			}
			br.close();
			is.close();
		} catch(Exception ex) {
			System.out.println("ERROR in loadText: " + ex.toString());
		}
		return text.toString();
	}
	
	@Override
	protected boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float x = toSceneX(event.getX());
		float y = toSceneY(event.getY());

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			getFullGame.receivedDownEventAt(x, y); 
			break;
		case MotionEvent.ACTION_UP:
			// Opens the store only when the button reports a completed tap on this up event.
			if(getFullGame.receivedUpEventAt(x, y)) {
				GameActivity.goToMarket(GameActivity.uriIndex);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}
		
		// Always consumes the touch, including moves and any other action.
		return true;
	}
	
	@Override
	protected boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Director.replaceScene(new LevelScene());
			result = true;
		}
		return result;
	}

}
