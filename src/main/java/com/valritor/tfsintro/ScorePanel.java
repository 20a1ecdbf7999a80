/*
 * Side panel sprite for a level: an avatar whose top band acts as a button, collect-goal counters
 * in a three-column grid, a score label, an oxygen bar, and a clock with a gold or silver prize
 * cup. The score, oxygen and clock parts exist only after initScore, initOxygen and initClock, and
 * the score, oxygen and clock update methods that check for null become no-ops until then. Game
 * code drives it by calling increasePieceCount, addToScore, addOxygen, and each tick addTime and
 * oxygenEmptyAfter; deactivate and activate pause the clock and oxygen drain. resetPanel restores
 * the start state, and initOxygen and PieceCounter.incCount cast scene to GameScene to cache
 * shared bitmaps, so the panel must already be in a GameScene.
 */
package com.valritor.tfsintro;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.valritor.nuts.Label;
import com.valritor.nuts.Node;
import com.valritor.nuts.ProgressBar;
import com.valritor.nuts.SoundFactory;
import com.valritor.nuts.Sprite;
import com.valritor.nuts.Utilities;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ScorePanel extends Sprite {
	/**
	 * Values returned by getBonusType; GOLD and SILVER also choose the cup artwork and time shown.
	 */
	public static final int GOLD = 0;
	public static final int SILVER = 1;
	public static final int NO_BONUS = 2;
	
	private static Typeface font = Typeface.create(Typeface.SERIF, Typeface.BOLD);
	
	/**
	 * Keyed by piece id; the map's size gives the grid slot of the next counter added.
	 */
	private Hashtable<Integer, PieceCounter> pieceCounters = new Hashtable<Integer, PieceCounter>();
	private Label clock;
	private OxygenCounter oxygenCounter;
	private Label scoreCounter;
	private PrizeCup prizeCup;
	private int goldTime, silverTime;
	/**
	 * originalScore is the value resetPanel restores.
	 */
	private int score, originalScore;
	/**
	 * downOnAvatar records whether the last down hit the avatar band, so an up can complete a tap.
	 */
	private boolean panelPaused = false, downOnAvatar = false;
	private int time;
	private float pieceCounterSize, firstCounterX, firstCounterY;
	
	public ScorePanel(Bitmap b) {
		super(b);
		
		float margin = 3.0F;
		// Cell size is the 142-unit design width minus two margins, split three ways: (142 - 6) /
		// 3 ≈ 45.3, times panelScale.
		pieceCounterSize = (142.0F - 2.0F * margin) / 3.0F * GameScene.panelScale;
		firstCounterX = margin * GameScene.panelScale;
		firstCounterY = 0.445F * getHeight();
	}
	
	public void setAvatar(int aiAvatarBitmapID) {
		Sprite avatar = new Sprite(Utilities.getScaledBitmap(aiAvatarBitmapID, GameScene.panelScale, GameScene.panelScale));
		// Centred at 17.5% height, inside the top 35% band that isButtonTouch accepts.
		avatar.setPosition(getWidth() / 2.0F, getHeight() * 0.175F);
		addChild(avatar);
	}
	
	public void resetPanel() {
		score = originalScore;
		if (scoreCounter != null) {
			scoreCounter.setString("" + score);
		}
		
		if (oxygenCounter != null) {
			oxygenCounter.reset();
		}

		time = 0;
		// The prize cup is only rebuilt when a clock exists, since the cup accompanies the clock.
		if (clock != null) {
			clock.setString("0:00");
			
			resetPrizeCup();
		}
		
		Enumeration<PieceCounter> counters = pieceCounters.elements();
		while (counters.hasMoreElements()) {
			counters.nextElement().reset();
		}
	}
	
	public boolean processedDownEvent(float px, float py) {
		downOnAvatar = isButtonTouch(px, py);
		
		return downOnAvatar;
	}
	
	public boolean processedUpEvent(float px, float py) {
		boolean res = false;
		
		if (downOnAvatar) {
			res = isButtonTouch(px, py);
			
		}
		
		// Cleared on every up, so a later up without a fresh down returns false.
		downOnAvatar = false;
		
		return res;
	}
	
	public boolean isButtonTouch(float px, float py) {
		// Converts scene coordinates to panel-local ones by subtracting the panel's top-left
		// corner. Example: scene x 100, width 200, anchorX 0.5 gives left edge 0, so touch x 50
		// stays 50.
		px -= getSceneX() - anchorX * getWidth();
		py -= getSceneY() - anchorY * getHeight();
		
		// Only the top 35% of the panel counts, with edges excluded.
		return px > 0 && px < getWidth() && py > 0 && py < 0.35F * getHeight();

	}
	
	public void addPieceCounters(boolean aiGoals) {
		Vector<int[]> goals = LevelFactory.getCollectGoals(aiGoals);
		int n = goals.size();
		
		for (int i = 0; i < n; i++) {
			int[] goal = goals.elementAt(i);
			addPieceCounter(goal[0], goal[1]);
		}
	}
	
	private void addPieceCounter(int id, int count) {
		PieceCounter pc = new PieceCounter(id, count);
		int currentCount = pieceCounters.size();
		// Row-major three-column grid: the fifth counter (index 4) lands in column 1, row 1, at
		// firstCounterX + 1.5 cells.
		float x = firstCounterX + ((currentCount % 3) + 0.5F) * pieceCounterSize;
		float y = firstCounterY + ((currentCount / 3) + 0.5F) * pieceCounterSize;

		pc.setPosition(x, y);
		pieceCounters.put(id, pc);
		
		addChild(pc);
	}
	
	public boolean increasePieceCount(int id) {
		// The id must have a counter (see hasPieceCounter); the result is incCount's.
		PieceCounter pc = pieceCounters.get(id);

		return pc.incCount();
	}
	
	public boolean allCountersFull() {
		// With no counters the loop never runs and the result is true.
		boolean full = true;
		Enumeration<PieceCounter> counters = pieceCounters.elements();
		
		while (counters.hasMoreElements()) {
			PieceCounter pc = counters.nextElement();
			
			if (!pc.isFull()) {
				full = false;
				
				break;
			}
		}
		
		return full;
	}
	
	public boolean hasPieceCounter(int id) {
		return pieceCounters.get(id) != null;
	}
	
	public int getRemainingCount(int id) {
		PieceCounter pc = pieceCounters.get(id);
		int n = 0;
		
		if (pc != null) {
			n = pc.getRemainingCount();
		}
		
		return n;
	}
	
	public float getCounterSceneX(int id) {
		PieceCounter pc = pieceCounters.get(id);

		return pc.getSceneX();
	}
	
	public float getCounterSceneY(int id) {
		PieceCounter pc = pieceCounters.get(id);

		return pc.getSceneY();
	}

	public void initScore(int originalScore) {
		score = originalScore;
		this.originalScore = score;
		scoreCounter = new Label("" + originalScore, font, Utilities.round(16 * GameScene.panelScale), 0xFFFFFF00, 0xFF000000);
		scoreCounter.setPosition(getWidth() * 0.75F, getHeight() * 0.725F);
		addChild(scoreCounter);
	}
	
	public void addToScore(int val) {
		// A zero change is skipped, and nothing happens before initScore creates the label.
		if (val != 0 && scoreCounter != null) {
			score += val;
			scoreCounter.setString("" + score);
		}
	}
	
	public int getScore() {
		return score;
	}
	
	private class PieceCounter extends Node {
		private int maxCount, count;
		private Label counter;
		private Sprite checkMark;
		
		public PieceCounter(int id, int max) {
			maxCount = max;
			// Each counter fills a square cell: icon at top-left, count label or checkmark
			// anchored bottom-right.
			setSize(pieceCounterSize, pieceCounterSize);
			
			Bitmap bm = Utilities.getScaledBitmap(PieceConfig.icons[id], GameScene.panelScale, GameScene.panelScale);
			Sprite icon = new Sprite(bm);
			icon.setAnchorPoint(0.0F, 0.0F);
			icon.setPosition(0, 0);
			addChild(icon);
			
			addCounterLabel();
		}
		
		private void addCounterLabel() {
			counter = new Label("0/" + maxCount, font, Utilities.round(16 * GameScene.panelScale), 0xFFFFFF00, 0xFF000000);
			counter.setAnchorPoint(1.0F, 1.0F);
			counter.setPosition(getWidth(), getHeight());
			addChild(counter);
		}
		
		public void reset() {
			count = 0;
			// Removes the checkmark if one was shown and rebuilds the label, which incCount
			// discards on filling.
			removeChild(checkMark);
			checkMark = null;
			removeChild(counter);
			
			addCounterLabel();
		}
		
		public boolean isFull() {
			return count >= maxCount;
		}
		
		/**
		 * Returns false only if already full. The increment that fills the counter swaps the label
		 * for a checkmark and plays the collect sound.
		 */
		public boolean incCount() {
			boolean res = true;
			
			if (count >= maxCount) {	// no need to update count
				res = false;
			} else {
				count++;
				if (count >= maxCount) {	// incremented to full
					removeChild(counter);
					counter = null;
					
					// The checkmark bitmap is made once, sized to a full cell, and cached on the
					// scene for every counter.
					if (((GameScene) scene).checkmarkBitmap == null) {
						((GameScene) scene).checkmarkBitmap = Utilities.getScaledBitmap(R.drawable.complete, (int) pieceCounterSize, (int) pieceCounterSize);
					}
					
					checkMark = new Sprite(((GameScene) scene).checkmarkBitmap);
					checkMark.setAnchorPoint(1.0F, 1.0F);
					checkMark.setPosition(getWidth(), getHeight());
					addChild(checkMark);
					
					SoundFactory.playSound(GameActivity.SOUND_COMPLETE_COLLECT);
				} else {	// still not full
					counter.setString(count + "/" + maxCount);
				}
			}
			
			return res;
		}
		
		public int getRemainingCount() {
			return maxCount - count;
		}
	}

	public void initOxygen(int maxOxygen, float decreaseRate) {
		if (((GameScene) scene).oxygenBarBitmap == null) {
			// Sizes the bar from design proportions 147x49 on a 185x487 panel; a 370-wide panel
			// gives a 294-wide bar.
			int w = Utilities.round(147 * getWidth() / 185.0F);
			int h = Utilities.round(49 * getHeight() / 487.0F);

			((GameScene) scene).oxygenBarBitmap = Utilities.getScaledBitmap(R.drawable.oxygen_bar, w, h);
		}
		
		oxygenCounter = new OxygenCounter(((GameScene) scene).oxygenBarBitmap, maxOxygen, decreaseRate);
		oxygenCounter.setPosition(getWidth() / 2.0F, 0.912F * getHeight());
		addChild(oxygenCounter);
	}
	
	public void addOxygen(int val) {
		if (oxygenCounter != null) {
			oxygenCounter.addOxygen(val);
		}
	}
	
	public boolean oxygenEmptyAfter(int timeInterval) {
		// Paused or oxygen-less panels never report running out, so the drain stops while
		// deactivated.
		return (oxygenCounter == null || panelPaused) ? false : oxygenCounter.emptyAfter(timeInterval);
	}
	
	public float getOxygenBarSceneX() {
		return oxygenCounter.getSceneX();
	}
	
	public float getOxygenBarSceneY() {
		return oxygenCounter.getSceneY();
	}
	
	private class OxygenCounter extends Node {
		private ProgressBar oxygenBar;
		private Label oxygenLabel;
		private float decreaseRate;
		private int maxOxygen;
		
		public OxygenCounter(Bitmap bm, int maxOxygen, float decreaseRate) {
			this.oxygenBar = new ProgressBar(maxOxygen, 0, maxOxygen, null, bm);
			setSize(this.oxygenBar.getWidth(), this.oxygenBar.getHeight());
			this.oxygenBar.setPosition(getWidth() / 2.0F, getHeight() / 2.0F);
			addChild(this.oxygenBar);
			
			oxygenLabel = new Label(maxOxygen + "/" + maxOxygen, font, Utilities.round(16 * GameScene.panelScale), 0xFFFFFF00, 0xFF000000);
			// The negative y places the numeric label above the bar.
			oxygenLabel.setPosition(0.8F * getWidth(), -0.47F * getHeight());
			addChild(oxygenLabel);
			
			this.decreaseRate = decreaseRate;
			this.maxOxygen = maxOxygen;
		}
		
		public void reset() {
			oxygenBar.setValue(maxOxygen);
			oxygenLabel.setString("" + maxOxygen + "/" + maxOxygen);
		}
		
		public void addOxygen(int val) {
			// The label is rewritten only when the rounded value changes, not on every fractional
			// step.
			int oldVal = Utilities.round(oxygenBar.getValue());
			
			oxygenBar.doneAfterStep(val, false, false);
			
			int newVal = Utilities.round(oxygenBar.getValue());
			
			if (oldVal != newVal) {
				oxygenLabel.setString("" + newVal + "/" + maxOxygen);
			}
		}
		
		public boolean emptyAfter(int timeInterval) {
			int oldVal = Utilities.round(oxygenBar.getValue());
			// Converts milliseconds to seconds times the drain rate: 500 ms at rate 2 removes 1
			// unit.
			float val = -timeInterval / 1000.0F * decreaseRate;
			boolean res = oxygenBar.doneAfterStep(val, true, false);
			int newVal = Utilities.round(oxygenBar.getValue());
			
			if (oldVal != newVal) {
				oxygenLabel.setString("" + newVal + "/" + maxOxygen);
			}
			
			return res;
		}
	}
	
	public void initClock(int goldTime, int silverTime) {
		this.goldTime = goldTime;
		this.silverTime = silverTime;
		
		clock = new Label("0:00", font, Utilities.round(16 * GameScene.panelScale), 0xFFFFFF00, 0xFF000000);
		clock.setPosition(getWidth() * 0.53F, getHeight() * 0.4F);
		addChild(clock);
		
		resetPrizeCup();
	}
	
	private void resetPrizeCup() {
		removeChild(prizeCup);
		
		prizeCup = new PrizeCup(GOLD);
		prizeCup.setPosition(getWidth() * 0.8F, getHeight() * 0.27F);
		addChild(prizeCup);
	}

	public void addTime(int timeInterval) {
		if (clock != null && !panelPaused) {
			time += timeInterval;
			clock.setString(Utilities.formatTime(time));
				
			// Times strictly between gold and silver swap the cup once; the type check stops a
			// rebuild every tick.
			if (time > goldTime && time < silverTime && prizeCup.type != SILVER) {	// switch to silver
				removeChild(prizeCup);
			
				prizeCup = new PrizeCup(SILVER);
				prizeCup.setPosition(getWidth() * 0.8F, getHeight() * 0.27F);
				addChild(prizeCup);
			}
			
			// Past silverTime the cup is removed and getBonusType reports NO_BONUS; a time exactly
			// equal to a limit keeps the current cup.
			if (time > silverTime && prizeCup != null) {	// time's up; no more prizes
				removeChild(prizeCup);
				prizeCup = null;
			}
		}
	}
	
	public int getBonusType() {
		return prizeCup == null ? NO_BONUS : prizeCup.type;
	}
	
	private class PrizeCup extends Node {
		public int type;
		
		public PrizeCup(int prizeType) {
			type = prizeType;
			int id = 0, cupTime = 0, textColor = 0;
			
			if (prizeType == GOLD) {
				id = R.drawable.gold_time;
				cupTime = goldTime;
				textColor = 0xFFFFFF00;
			}
			
			if (prizeType == SILVER) {
				id = R.drawable.silver_time;
				cupTime = silverTime;
				textColor = 0xFFFFFFFF;
			}
			
			// Cups are drawn at 75% of the panel scale.
			float cupSize = 0.75F * GameScene.panelScale;
			Bitmap bm = Utilities.getScaledBitmap(id, cupSize, cupSize);
			Sprite cupSprite = new Sprite(bm);
			setSize(cupSprite.getWidth(), cupSprite.getHeight());
			cupSprite.setPosition(getWidth() / 2.0F, getHeight() / 2.0F);
			addChild(cupSprite);
			
			Label prizeTime = new Label(Utilities.formatTime(cupTime), font, Utilities.round(16 * GameScene.panelScale), textColor, 0xFF000000);
			// The time label sits above the cup's top edge.
			prizeTime.setPosition(getWidth() * 0.52F, -prizeTime.getHeight() / 3.0F);
			addChild(prizeTime);
		}
	}
	
	public void deactivate() {
		// Only the clock and oxygen drain stop; score, oxygen additions and counters still update.
		panelPaused = true;
	}
	
	public void activate() {
		panelPaused = false;
	}	
}
