/*
 * Plays one comic sequence chosen by comicsType, then hands over to the next scene. For start and
 * end comics the constructor builds every ComicImage up front and shows the first; each image's
 * finished fade adds the next. For level comics it loads phrase configs, their texts and
 * background layers. showNextPhrase then shows one phrase at a time with moving items, final-image
 * swaps and optional fireworks, advanced by PHRASE_TIMER or a tap. The scale and corner fields set
 * by the constructor or by a full-screen phrase place every later phrase, and EXIT_EVENT ends in
 * proceedToNextScene.
 */
package com.valritor.tfsintro;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.valritor.nuts.Action;
import com.valritor.nuts.ActionCallback;
import com.valritor.nuts.Director;
import com.valritor.nuts.Label;
import com.valritor.nuts.Node;
import com.valritor.nuts.ParticleSystem;
import com.valritor.nuts.Scene;
import com.valritor.nuts.ScreenManager;
import com.valritor.nuts.SoundFactory;
import com.valritor.nuts.Sprite;
import com.valritor.nuts.Utilities;
import com.valritor.nuts.actions.FadeAction;
import com.valritor.nuts.actions.MoveToAction;
import com.valritor.nuts.actions.TimerAction;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ComicScene extends Scene implements ActionCallback {
	/**
	 * Ids carried by TimerActions and read back in onActionComplete to tell phrase, item and
	 * firework timers apart.
	 */
	private static final int PHRASE_TIMER = 0;
	private static final int ITEM_TIMER = 1;
	private static final int FW_ON_TIMER = 2;
	private static final int FW_OFF_TIMER = 3;
	
	private static final int FIRST_PHRASE_EVENT = 0;
	private static final int EXIT_EVENT = 1;
	
	/**
	 * Bitmaps keyed by image id, scaled by imgScale as it stood when each was first loaded; a
	 * later change to imgScale does not rescale cached entries.
	 */
	private Hashtable<Integer, Bitmap> bitmaps = new Hashtable<Integer, Bitmap>();
	private Vector<ComicImage> images = new Vector<ComicImage>();
	private Vector<ComicImageConfig> phraseConfigs = new Vector<ComicImageConfig>();
	private int phraseIndex = 0;
	/**
	 * Index just after the image whose fade finished last; it reaches images.size() once the last
	 * image has faded in, and only then can a tap close the comic.
	 */
	private int imageIndex = -1;
	/**
	 * Filled only by a full-screen phrase when extraId is 1403; otherwise the entries stay null.
	 */
	private ParticleSystem[] fwSystem = new ParticleSystem[3];

	private Sprite lastPhrase;
	private Sprite lastItem;
	private Sprite lastItemBg;
	private TimerAction phraseTimerAction;
	/**
	 * First a 0 or 1 flag for whether root popup text exists, then the popup's parsed text id.
	 */
	private int extraId = 0;

	private int comicsType;
	
	private float imgScale;
	private float posScale;
	private Hashtable<Integer, String> phraseText;
	private float cornerX;
	private float cornerY;
	
	public ComicScene(int comicsType) {
		super();
		this.comicsType = comicsType;
		
		switch (comicsType) {
		case LevelFactory.START_COMICS:
		case LevelFactory.END_COMICS:
			Vector<ComicImageConfig> configs;
			if (comicsType == LevelFactory.START_COMICS) {
				configs = LevelFactory.getStartComicImages();
			}
			else {
				configs = LevelFactory.getEndComicImages();
			}
			
			imgScale = ScreenManager.scaleFactor;
			for (int i = 0; i < configs.size(); i++) {
				ComicImageConfig config = configs.elementAt(i);
				Bitmap bm = getCachedBitmap(config.imageID);
				float marginX = (ScreenManager.screenWidth - bm.getWidth()) / 2;
				float marginY = (ScreenManager.screenHeight - bm.getHeight()) / 2;
				
				// Maps 1024x768 design coordinates onto the bitmap, because the screen size minus
				// both margins equals the bitmap size: a 1536x1152 bitmap gives min(1.5, 1.5) =
				// 1.5.
				posScale = Math.min((ScreenManager.screenWidth - 2 * marginX) / 1024, (ScreenManager.screenHeight - 2 * marginY) / 768);
				Rect r = new Rect();
				r.left = (int)(config.srcRect.left * posScale);
				r.right = (int)(config.srcRect.right * posScale);
				r.top = (int)(config.srcRect.top * posScale);
				r.bottom = (int)(config.srcRect.bottom * posScale);
				ComicImage img = new ComicImage(bm, r);
				img.setPosition(config.imagePos[0] * posScale + marginX, config.imagePos[1] * posScale + marginY);
				img.setOpacity(0);
				// This scene is the fade's callback, so onActionComplete runs when the fade ends
				// and adds the next image.
				img.addAction(new FadeAction(127, 255, this));
				
				if (config.textPos != null) {
					int[] textIDs = new int[config.textPos.size()];
					int index = 0;
					Enumeration<Integer> keys = config.textPos.keys();
					while (keys.hasMoreElements()) {
						int key = keys.nextElement();
						textIDs[index] = key;
						index++;
						int[] pos = config.textPos.get(key);
						// Design positions are rewritten in place as offsets from the image's
						// top-left, so the config's own arrays no longer hold design values
						// afterwards.
						pos[0] = Utilities.round((pos[0] * posScale + marginX) - img.getX());
						pos[1] = Utilities.round((pos[1] * posScale + marginY) - img.getY());
					}
					Hashtable<Integer, String> textLines = LevelFactory.loadText(textIDs);
					img.addText(textLines, config.textPos);
				}
				images.addElement(img);
			}
			// Only the first image is shown now; the rest are added one at a time as fades
			// complete.
			addChild(images.elementAt(0));
			break;
		case LevelFactory.START_LEVEL_COMICS:
		case LevelFactory.END_LEVEL_COMICS:
			phraseConfigs = LevelFactory.getComicPhrases(comicsType);
			extraId = LevelFactory.comicRootText.length() > 0? 1 : 0;
			int[] textIDs = new int[phraseConfigs.size() + extraId];
			int index;
			for (index = 0; index < textIDs.length - extraId; index++) {
				// The first key of each phrase's textPos is its text id, so every phrase config
				// needs at least one text entry.
				textIDs[index] = phraseConfigs.elementAt(index).textPos.keys().nextElement();
			}
			if (extraId == 1) {
				// From here on extraId holds the popup's text id rather than the 0/1 flag;
				// showNextPhrase tests it against 0 and 1403.
				extraId = Integer.parseInt(LevelFactory.comicRootText);
				textIDs[textIDs.length - 1] = extraId;//last entry will be for comic root popup
			}
			phraseText = LevelFactory.loadText(textIDs);
			
			Vector<ComicImageConfig> backgrounds = LevelFactory.getComicBackgrounds(comicsType);
			if (backgrounds != null && backgrounds.size() > 0) {
				ComicImageConfig bgConfig = backgrounds.elementAt(0);
				Sprite bg = new Sprite(Utilities.scaleToFullScreen(bgConfig.imageID));
				bg.setPosition(ScreenManager.screenWidth / 2, ScreenManager.screenHeight / 2);
				addChild(bg);
				// Design width 1024 places layers and phrases, and 854 sizes their bitmaps: a
				// 2048-wide background gives posScale 2 and imgScale about 2.40.
				posScale = bg.getWidth() / 1024f;
				imgScale = bg.getWidth() / 854f;//scale image to look the same as in Phrase
				cornerX = (ScreenManager.screenWidth - bg.getWidth()) / 2;
				// Top-left of the background, with the vertical origin raised by 42 design units.
				cornerY = ((ScreenManager.screenHeight - bg.getHeight()) / 2 - 42 * posScale);
				
				for (int i = 1; i < backgrounds.size(); i++) {
					ComicImageConfig layerConfig = backgrounds.elementAt(i);
					Sprite img = new Sprite(Utilities.getScaledBitmap(layerConfig.imageID, imgScale, imgScale));
					img.setAnchorPoint(0, 0);
					img.setPosition(cornerX + layerConfig.imagePos[0] * posScale,
							cornerY + layerConfig.imagePos[1] * posScale);
					addChild(img);
				}
			}
			else {
				showNextPhrase();
			}
			break;
		}
		
		SoundFactory.playMusic();
	}
	
	private Bitmap getCachedBitmap(int imageID) {
		Bitmap bm = bitmaps.get(imageID);
		if (bm == null) {
			bm = Utilities.getScaledBitmap(imageID, imgScale, imgScale);
			bitmaps.put(imageID, bm);
		}
		return bm;
	}

	/**
	 * Does nothing once every phrase has been shown. lastItem holds only the last child item
	 * created, so only that one is removed here.
	 */
	private void showNextPhrase() {
		if (phraseIndex < phraseConfigs.size()) {
			removeChild(lastPhrase);
			removeChild(lastItem);
			
			ComicImageConfig config = phraseConfigs.elementAt(phraseIndex);
			String text = phraseText.get(config.textPos.keys().nextElement());
			// A missing text for the phrase's id marks a full-screen image. This branch also
			// resets posScale, imgScale and the corner from the image's height (design heights 768
			// and 480), and later phrases use those values.
			if (text == null) {
				//entire "phrase" is a full screen background image
				lastPhrase = new Sprite(Utilities.scaleToFullScreen(config.imageID));
				lastPhrase.setPosition(ScreenManager.screenWidth / 2, ScreenManager.screenHeight / 2);
				posScale = lastPhrase.getHeight() / 768f;
				imgScale = lastPhrase.getHeight() / 480f;//scale image to look the same as in Phrase
				cornerX = (ScreenManager.screenWidth - lastPhrase.getWidth()) / 2 + 107 * imgScale;
				cornerY = ((ScreenManager.screenHeight - lastPhrase.getHeight()) / 2);
				
				if (extraId != 0) {
					Label popup = new Label(phraseText.get(extraId), Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC), Utilities.round(42 * ScreenManager.scaleFactor), 0xFFFFFFFF, 0xFF000000);
					popup.setPosition(ScreenManager.screenWidth / 2, ScreenManager.screenHeight * 0.8f);
					popup.setOpacity(0);
					popup.addAction(new FadeAction(255, 255));
					// The popup rises from 80% of the screen height to just above the top edge
					// over 4000 ms.
					popup.addAction(new MoveToAction(popup.getX(), popup.getY(), popup.getX(), -popup.getHeight(), 4000, null));
					addChild(popup, 10);
				}

				// With extraId 1403 no exit is scheduled, so the scene stays on the fireworks
				// until a tap or the back key moves it on.
				if (extraId != 1403) {
					addScheduledEvent(EXIT_EVENT, 6000);//exit after 6 sec delay
				}
			}
			else {
				lastPhrase = new Sprite(getCachedBitmap(config.imageID));
				lastPhrase.setAnchorPoint(0, 0);
				// The phrase sits 54*imgScale left of its design x. If that falls off the left
				// edge, x is clamped to 0 and textDeltaX records the shift in design units:
				// phraseX -20 with posScale 2 gives textDeltaX 10, which keeps the label at the
				// same screen position.
				float phraseX = cornerX + config.imagePos[0] * posScale - 54 * imgScale;
				float textDeltaX = 0;
				if (phraseX < 0) {
					textDeltaX = -phraseX / posScale;
					phraseX = 0;
				}
				lastPhrase.setPosition(phraseX, cornerY + config.imagePos[1] * posScale);
				
				int[] textPos = config.textPos.elements().nextElement();
				// Made relative to the phrase sprite, since the label is its child, plus
				// 10*imgScale of padding; textPos must hold x, y and width.
				float textX = cornerX + (textPos[0] + textDeltaX) * posScale - 54 * imgScale - lastPhrase.getX() + 10 * imgScale;
				float textY = cornerY + textPos[1] * posScale - lastPhrase.getY();
				float textWidth = textPos[2] * posScale;
				Label label = new Label(text, Typeface.create(Typeface.SERIF, Typeface.ITALIC), Utilities.round(14 * ScreenManager.scaleFactor), 0xFF000000, textWidth + 90 * imgScale, Paint.Align.LEFT);
				label.setAnchorPoint(0, 0);
				label.setPosition(textX, textY);
				lastPhrase.addChild(label);
				
				// For 85 characters: 1000 * 85 / 17 = 5000, plus 2000, gives a 7000 ms timer.
				phraseTimerAction = new TimerAction((int)(1000 * text.length() / 17f) + 2000, PHRASE_TIMER, this);//display at least 2 seconds, count maximum of 17 characters per second
				lastPhrase.addAction(phraseTimerAction);
				lastPhrase.setOpacity(0);
				lastPhrase.addAction(new FadeAction(255, 255));
			}
			addChild(lastPhrase);
			
			phraseIndex++;
			
			if (text == null && extraId == 1403) {
				// Three launchers sit at 31%, 50% and 69% of the phrase's width along its bottom
				// edge and switch on after 1, 2 and 3 s. onActionComplete then keeps toggling each
				// one on and off every 4 s.
				float[] dX = {0.31f, 0.5f, 0.69f};
				float[] dY = {1f, 1f, 1f};
				for (int i = 0; i < 3; i++) {
					fwSystem[i] = addFireworkSystem();
					float x = dX[i] * lastPhrase.getWidth();
					float y = dY[i] * lastPhrase.getHeight();
					fwSystem[i].setPosition(x, y);
					//first timer that will start fireworks
					fwSystem[i].addAction(new TimerAction((i + 1) * 1000, FW_ON_TIMER, this));//delay each subsequent rocket by 1 sec
					lastPhrase.addChild(fwSystem[i]);
				}
			}
			
			// Each child item starts at its design position and, if it has destPos, moves there
			// over 3000 ms.
			if (config.childConfigs != null) {
				for (int i = 0; i < config.childConfigs.size(); i++) {
					ComicImageConfig childConfig = config.childConfigs.elementAt(i);
					lastItem = new Sprite(getCachedBitmap(childConfig.imageID));
					lastItem.setAnchorPoint(0, 0);
					lastItem.setPosition(cornerX + childConfig.imagePos[0] * posScale,
							cornerY + childConfig.imagePos[1] * posScale);
					if (childConfig.destPos != null) {
						float destX = cornerX + childConfig.destPos[0] * posScale;
						float destY = cornerY + childConfig.destPos[1] * posScale;
						lastItem.addAction(new MoveToAction(lastItem.getX(), lastItem.getY(), destX, destY, 3000, null));
					}
					
					// ITEM_TIMER matches the 3000 ms move, and the final image is added hidden
					// before the item; finalImagePos must be set whenever finalImageID is nonzero.
					if (childConfig.finalImageID != 0) {
						//final image is always fading in to replace original image, once movement is completed
						lastItem.addAction(new TimerAction(3000, ITEM_TIMER, this));//3 second delay
						// Like lastItem, lastItemBg keeps only the last child's sprite, so only
						// that pair gets the swap in onActionComplete.
						lastItemBg = new Sprite(getCachedBitmap(childConfig.finalImageID));
						lastItemBg.setAnchorPoint(0, 0);
						float destX = cornerX + childConfig.finalImagePos[0] * posScale;
						float destY = cornerY + childConfig.finalImagePos[1] * posScale;
						lastItemBg.setPosition(destX, destY);
						lastItemBg.setOpacity(0);
						addChild(lastItemBg);
					}
					addChild(lastItem);
				}
			}
		}
	}

	@Override
	protected void scheduleEvents() {
		super.scheduleEvents();
		
		switch (comicsType) {
		case LevelFactory.START_LEVEL_COMICS:
		case LevelFactory.END_LEVEL_COMICS:
			// Start and end comics need no event here, because their images chain through fade
			// callbacks.
			addScheduledEvent(FIRST_PHRASE_EVENT, 1000);//1 sec delay, then display first phrase
			break;
		}
	}

	@Override
	protected void receiveEvent(int eventID, long lastReceivedTime, long now) {
		super.receiveEvent(eventID, lastReceivedTime, now);
		switch (eventID) {
		case FIRST_PHRASE_EVENT:
			// Removed at once so the event fires only once.
			removeScheduledEvent(FIRST_PHRASE_EVENT);
			showNextPhrase();
			break;
		case EXIT_EVENT:
			removeScheduledEvent(EXIT_EVENT);
			proceedToNextScene();
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.valritor.nuts.ActionCallback#onActionComplete(com.valritor.nuts.Action, com.valritor.nuts.Node)
	 */
	@Override
	public void onActionComplete(Action action, Node node) {
		// Particle systems only ever get FW_ON_TIMER or FW_OFF_TIMER actions, so each completion
		// flips the launcher between on and off for 4 s.
		if (node instanceof ParticleSystem) {
			int timerID = ((TimerAction)action).getId();
			if (timerID == FW_ON_TIMER) {
				((ParticleSystem)node).activate();
				node.addAction(new TimerAction(4000, FW_OFF_TIMER, this));//fireworks last 4 seconds
			}
			else {
				((ParticleSystem)node).deactivate();
				node.addAction(new TimerAction(4000, FW_ON_TIMER, this));//rocket launcher will be delayed for 4 seconds before next ignition
			}
		}
		else {
			switch (comicsType) {
			case LevelFactory.START_COMICS:
			case LevelFactory.END_COMICS:
				// The finished fade belongs to node, so the next image is the one after it; after
				// the last image this equals images.size().
				imageIndex = images.indexOf(node) + 1;
				if (imageIndex < images.size()) {
					addChild(images.elementAt(imageIndex));
				}
				break;
			case LevelFactory.START_LEVEL_COMICS:
			case LevelFactory.END_LEVEL_COMICS:
				// In the level branches only TimerActions are created with this scene as callback,
				// so the cast holds.
				TimerAction ta = (TimerAction)action;
				switch (ta.getId()) {
				case PHRASE_TIMER:
					if (phraseIndex < phraseConfigs.size()) {
						showNextPhrase();
					}
					else {
						startClosingSequence();
					}
					break;
				case ITEM_TIMER:
					if (lastItem != null && lastItemBg != null) {
						// Centres the item over the final image and moves it there over 2000 ms,
						// while the item fades out and the final image fades in.
						float destX = lastItemBg.getX() + (lastItemBg.getWidth() - lastItem.getWidth()) / 2;
						float destY = lastItemBg.getY() + (lastItemBg.getHeight() - lastItem.getHeight()) / 2;
						lastItem.addAction(new MoveToAction(lastItem.getX(), lastItem.getY(), destX, destY, 2000, null));
						lastItem.addAction(new FadeAction(-127, 0));
						lastItemBg.addAction(new FadeAction(127, 255));
					}
					break;
				}
				break;
			}
		}		
	}

	private void proceedToNextScene() {
		switch (comicsType) {
		case LevelFactory.START_COMICS:
			// Order: a level's start comics lead to the game; its end comics lead to the story's end
			// comics if present, else by levelId; the story's end comics lead to PromoScene.
			if (LevelFactory.hasComics(LevelFactory.START_COMICS)) {
				Director.replaceScene(new ComicScene(LevelFactory.START_COMICS));
			}
			else if (LevelFactory.hasComics(LevelFactory.START_LEVEL_COMICS)) {
				Director.replaceScene(new ComicScene(LevelFactory.START_LEVEL_COMICS));
			}
			else {
				Director.replaceScene(new GameScene());
			}
			break;
		case LevelFactory.START_LEVEL_COMICS:
			Director.replaceScene(new GameScene());
			break;
		// Story end comics come next if present; otherwise PromoScene when levelId is 6, else
		// LevelScene.
		case LevelFactory.END_LEVEL_COMICS:
			if (LevelFactory.hasComics(LevelFactory.END_COMICS)) {
				Director.replaceScene(new ComicScene(LevelFactory.END_COMICS));
			}
			else {
				if (LevelFactory.levelId == 6) {
					Director.replaceScene(new PromoScene());
				}
				else {
					Director.replaceScene(new LevelScene());
				}
			}
			break;
		case LevelFactory.END_COMICS:
			Director.replaceScene(new PromoScene());
			break;
		}
	}

	/**
	 * Detaches the firework launchers from the last phrase; EXIT_EVENT then calls
	 * proceedToNextScene.
	 */
	private void startClosingSequence() {
		//continue to next level or level scene
		if (lastPhrase != null) {
			for (int i = 0; i < fwSystem.length; i++) {
				lastPhrase.removeChild(fwSystem[i]);
			}
		}
		addScheduledEvent(EXIT_EVENT, 50);//50 ms delay before firing exit event
	}
	
	private void advanceToNextPhrase() {
		if (lastPhrase != null) {
			// Cancels the pending PHRASE_TIMER so it cannot advance a second time after this tap;
			// before the first phrase appears lastPhrase is null and taps are ignored.
			lastPhrase.removeAction(phraseTimerAction);
			if (phraseIndex < phraseConfigs.size()) {
				showNextPhrase();
			}
			else {
				startClosingSequence();
			}
		}
	}

	@Override
	protected boolean onTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
        	//display next phrase
        	if (comicsType == LevelFactory.START_LEVEL_COMICS
    			|| comicsType == LevelFactory.END_LEVEL_COMICS) {
        		advanceToNextPhrase();
        	}
        	else if (imageIndex == images.size()) {
				startClosingSequence();
        	}
        }
    	return false;
	}

	@Override
	protected boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
        // Back closes any comic type at any point.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			startClosingSequence();
        	consumed = true;
        }
		return consumed;
	}

	@Override
	protected boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
	
	private ParticleSystem addFireworkSystem() {
		ParticleSystem fwSystem = new ParticleSystem(Utilities.getScaledBitmap(R.drawable.win_competition), 50, 50, 3000, 200);
		float scatter = 10 * ScreenManager.scaleFactor;
		fwSystem.setScatter(scatter, scatter);
		fwSystem.setSpeed(0, -250 * ScreenManager.scaleFactor, 100 * ScreenManager.scaleFactor, 50 * ScreenManager.scaleFactor);
		fwSystem.setGravity(0, 150 * ScreenManager.scaleFactor);
		float size = 80 * ScreenManager.scaleFactor;
		fwSystem.setParticleSize(size, size);
		fwSystem.setFadeRate(-80);
		// Created switched off; the first FW_ON_TIMER activates it.
		fwSystem.deactivate();
		return fwSystem;
	}
	


}
