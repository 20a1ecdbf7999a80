/*
 * Builds the level-selection screen: a background scaled to the screen, plus one LevelButton for
 * each "Level" element in data/levels.xml, with positions scaled from a 1024x768 layout to the
 * background size. A button-up on a button stores that button's config path and schedules
 * HIDE_BUTTON_EVENT. Each firing of that event hides one more button. When none is left visible,
 * GAME_SCENE_EVENT is scheduled; it loads the stored level and replaces the scene with a comic
 * scene or the game scene. The Back key returns to SP2Scene.
 */
package com.valritor.tfsintro;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.valritor.nuts.Action;
import com.valritor.nuts.ActionCallback;
import com.valritor.nuts.Button;
import com.valritor.nuts.Director;
import com.valritor.nuts.Node;
import com.valritor.nuts.Scene;
import com.valritor.nuts.ScreenManager;
import com.valritor.nuts.SoundFactory;
import com.valritor.nuts.Sprite;
import com.valritor.nuts.Utilities;
import com.valritor.nuts.actions.FadeAction;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LevelScene extends Scene {

	private final static int HIDE_BUTTON_EVENT = 0;
	private final static int GAME_SCENE_EVENT = 1;
	/**
	 * Config path of the tapped button; set in onTouchEvent and read only when GAME_SCENE_EVENT
	 * fires.
	 */
	private String path;
	private Vector<LevelButton> buttons = new Vector<LevelButton>();
	/**
	 * Index 0 is used for status 4 and index 1 for status 5 (status minus 4); cupBitmaps caches
	 * the loaded bitmaps at the same indexes.
	 */
	private int[] cupBitmapIDs = {R.drawable.silver_time,R.drawable.gold_time};
	private Bitmap [] cupBitmaps = new Bitmap[2];
	
	public LevelScene() {
		Bitmap b = Utilities.getScaledBitmap(R.drawable.select_level_background,ScreenManager.screenWidth,ScreenManager.screenHeight);
		Sprite s = new Sprite( b );
		s.setPosition(ScreenManager.screenWidth/2,ScreenManager.screenHeight/2);
		addChild(s);

		// Layout coordinates are based on 1024x768. With a 2048-wide background, xF is 2.0, so an
		// x attribute of 100 lands at 200.
		float xF = s.getWidth()/1024f;
		float yF = s.getHeight()/768f;

		// Load level data
		Document buttonDoc = LevelFactory.loadDocument("data/levels.xml");
		NodeList buttonList = buttonDoc.getElementsByTagName("Level");
		int bCount = buttonList.getLength();
		// Together with showing, this flags at most one button: the first not-yet-played level,
		// and only among the first six. showing is cleared after each button is built.
		boolean firstTime = true;
		
		boolean showing = false;
		for(int i = 0; i < bCount; i++) {
			Element buttonElement = (Element)buttonList.item(i);
			int bX = (int)(Integer.parseInt(buttonElement.getAttribute("x")) * xF);
			int bY = (int)(Integer.parseInt(buttonElement.getAttribute("y")) * yF);
			String configPath = buttonElement.getAttribute("config");
			int bStatus;
			// A level missing from levelStatus counts as NOT_PLAYED.
			Integer storedStatus = LevelFactory.levelStatus.get(LevelFactory.getNumberFromPath(configPath));
			if (storedStatus == null)
				bStatus = LevelFactory.NOT_PLAYED;
			else
				bStatus = storedStatus.intValue();
			
			if (bStatus == LevelFactory.NOT_PLAYED && firstTime && i < 6 )
			{
				showing = true;
				firstTime = false;
			}
			
			LevelButton button = new LevelButton(bX, bY, configPath, bStatus, showing);
			// The padding is multiplied by the screen scale factor so the hit area grows with the
			// display.
			button.setTouchPadding(5 * ScreenManager.scaleFactor);
			buttons.addElement(button);
			addChild(button);
			showing = false;
		}

		SoundFactory.playMusic();
	}

	@Override
	protected void receiveEvent(int id, long lastReceivedTime, long now) {
		super.receiveEvent(id,lastReceivedTime,now);
		switch(id) {
		case HIDE_BUTTON_EVENT:
			// Hide one button per event until none is visible
			for( int i = buttons.size()-1; i >= 0; i-- ) {
				if (buttons.elementAt(i).visible == true) {
					buttons.elementAt(i).visible = false;
					// Returning here leaves the event scheduled, so the next firing hides the next
					// button, going from last to first.
					return;
				}
			}
			// Reached only once no button is visible. The repeating hide event is stopped and the
			// level load follows 100 later.
			removeScheduledEvent(HIDE_BUTTON_EVENT);
			addScheduledEvent(GAME_SCENE_EVENT, 100);
			break;
		case GAME_SCENE_EVENT:
		{
			removeScheduledEvent(GAME_SCENE_EVENT);
			// This is the field set by the tapped button in onTouchEvent before HIDE_BUTTON_EVENT
			// was scheduled.
			LevelFactory.loadLevel(path);
			// Start comics are checked before the level's start comics, and only one scene is
			// opened.
			if( LevelFactory.hasComics(LevelFactory.START_COMICS)) {
				Director.replaceScene( new ComicScene(LevelFactory.START_COMICS));
				return;
			}
			else if( LevelFactory.hasComics(LevelFactory.START_LEVEL_COMICS)) {
				Director.replaceScene( new ComicScene(LevelFactory.START_LEVEL_COMICS));
				return;
			}
			else
			{
				Director.replaceScene( new GameScene());
				return;
			}
			
		}
		}
	}
	
	/**
	 * ACTION_DOWN is passed to every button. On ACTION_UP the first button that reports a hit
	 * wins: its path is stored and the hide sequence starts.
	 */
	protected boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float oX = toSceneX(event.getX());
		float oY = toSceneY(event.getY());
		
		switch(action) {
		case MotionEvent.ACTION_DOWN: {
			for( int i = 0; i < buttons.size(); i++ ) {
				buttons.elementAt(i).receivedDownEventAt(oX, oY);
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			for( int i = 0; i < buttons.size(); i++ ) {
				if( buttons.elementAt(i).receivedUpEventAt(oX,oY) == true ) {
					path = buttons.elementAt(i).path;
					addScheduledEvent(HIDE_BUTTON_EVENT,10);
					break;
				}
			}
		}
		}
		// Every touch is reported as handled, whether or not it hit a button.
		return true;
	}

	protected boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode)
		{
			// Back switches to SP2Scene and is consumed. Any other key returns false.
			case KeyEvent.KEYCODE_BACK: Director.replaceScene(new SP2Scene());
					return true;
		}
		return false;
	}

	protected boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
	
	/**
	 * Picks an icon from the level status. A not-played button flagged as showing pulses; any
	 * other status-0 button is disabled. Statuses 4 and 5 also get a cup sprite.
	 */
	private class LevelButton extends Button implements ActionCallback {
		private FadeAction fadeOut;
		private FadeAction fadeIn;
		public String path;
		
		public LevelButton(float x, float y, String path, int status, boolean showing) {
			this.path = path;
			int id = 0;
			
			// Statuses 2 and 4 share one icon, and so do 3 and 5. Any other value leaves id at 0.
			switch( status ) {
			case 0:
				id = R.drawable.level_icon_unactive;
				break;
			case 1:
				id = R.drawable.level_icon_silver;
				break;
			case 2:
			case 4:
				id = R.drawable.level_icon;
				break;
			case 3:
			case 5:
				id = R.drawable.level_icon_gold;
				break;
			}
			Bitmap b = Utilities.getScaledBitmap( id, ScreenManager.scaleFactor, ScreenManager.scaleFactor );
			setBitmap(b);
			setPosition(x,y);

			if( status == 0) {
				if (showing){
					// The two fade actions are kept so onActionComplete can swap between them over
					// and over.
					fadeOut = new FadeAction(-255,0,this);
					fadeIn = new FadeAction(255,255,this);
					addAction(fadeOut);
				}
				else
					setEnabled(false);
			}
			if( status >= 4 )
			{
				// The cup bitmaps belong to the outer scene, so each one is loaded the first time
				// a button needs it and then reused by all buttons.
				Bitmap cupBitmap = cupBitmaps[status-4];
				if( cupBitmap == null )
				{
					cupBitmap = Utilities.getScaledBitmap(cupBitmapIDs[status-4]);
					cupBitmaps[status-4] = cupBitmap;
				}
				Sprite s = new Sprite(cupBitmap);
				// Child coordinates are local to the button, so this centers the cup on the icon.
				s.setPosition(getWidth()/2,getHeight()/2);
				addChild(s);
			}
		}

		@Override
		public void onActionComplete(Action action, Node node) {
			// Below full opacity the button fades in, otherwise it fades out. Each completion
			// starts the opposite fade, so the pulse never ends.
			if( node.getOpacity()<255)
				node.addAction(fadeIn);
			else
				node.addAction(fadeOut);
		}
	}
}
