/*
 * Runs one level as a scene: a full-screen background, a memory or match-3 board in the centre, a
 * score panel for the player on the left, and optional net panels and a right-side panel for a
 * rival. Scheduled events drive the clock and oxygen, help steps, level reset, leaving the scene,
 * fish spawning and music fading, all dispatched in receiveEvent. A win or loss goes through
 * startClosingSequence, which shows a message box; its button either resets the level or calls
 * exitToNextScene. pauseGame and resumeGame slide the board and panels out or in, and a
 * TimerAction finishes each slide through onActionComplete.
 */
package com.valritor.tfsintro;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.valritor.nuts.Action;
import com.valritor.nuts.ActionCallback;
import com.valritor.nuts.Director;
import com.valritor.nuts.Node;
import com.valritor.nuts.Scene;
import com.valritor.nuts.ScreenManager;
import com.valritor.nuts.SoundFactory;
import com.valritor.nuts.Sprite;
import com.valritor.nuts.Utilities;
import com.valritor.nuts.actions.FadeAction;
import com.valritor.nuts.actions.MoveToAction;
import com.valritor.nuts.actions.TimerAction;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Acts as the ActionCallback for the moves and timers it starts, so onActionComplete removes flown
 * sprites and finishes panel slides.
 */
public class GameScene extends Scene implements ActionCallback
{
	/////////////////
	// Contants
	/////////////////
	private static final int SLIDE_TIME = 1500;
	/**
	 * Flight time in milliseconds for pieces and nets; when a flight ends, onActionComplete
	 * removes the flown sprite.
	 */
	public static final int NET_MOVE_TIME = 1000;
	/**
	 * Touch modes passed to board.processedDownEventAt; resetTouchMode sets TOUCH_NORMAL again on
	 * the human side.
	 */
	public static final int TOUCH_NORMAL = -1;
	public static final int TOUCH_ONE = 0;
	public static final int TOUCH_THREE = 1;
	public static final int TOUCH_ROW = 2;
	public static final int TOUCH_SQUARE = 3;
	
	/**
	 * Ids given to the TimerAction after a slide, so onActionComplete can tell a slide in from a
	 * slide out.
	 */
	private static final int PANELS_IN_TIMER = 0;
	private static final int PANELS_OUT_TIMER = 1;
	
	/**
	 * Ids for addScheduledEvent, dispatched in receiveEvent; events are repeating unless the
	 * handler removes itself.
	 */
	private static final int UPDATE_EVENT = 1;
	private static final int HELP_EVENT = 2;
	private static final int RESET_EVENT = 3;
	private static final int EXIT_EVENT = 4;
	private static final int FISH_SPAWN_EVENT = 5;
	private static final int MUSIC_FADE_EVENT = 6;

	////////////////////
	// Positioning
	////////////////////
	private float sideWidth;	// size of left and right panels
	/**
	 * Scene positions of each panel; panels are anchored at (0.5, 0), so x is the horizontal
	 * centre and y is the top edge.
	 */
	private float[] leftPanelPos = new float[2];
	private float[] rightPanelPos = new float[2];
	private float[] boardPos = new float[2];
	/**
	 * Static, and overwritten by each new GameScene in its constructor.
	 */
	public static float panelScale = 0;
	
	////////////////////
	// Move input mode
	////////////////////
	public int touchMode = TOUCH_NORMAL;
	
	//////////////////////
	// Bitmaps for UI
	//////////////////////
	public Bitmap oxygenBarBitmap;
	public Bitmap checkmarkBitmap;
	public Bitmap netPanelBitmap;
	/**
	 * One set of three button bitmaps shared by both net panels, loaded only when either side has
	 * nets.
	 */
	public Bitmap netButtonBitmaps[] = new Bitmap[3];
	/**
	 * Loaded on the first sendNetTo and reused for every later net sprite.
	 */
	private Bitmap netBitmap;

	/////////////////////
	// UI & Game objects
	/////////////////////
	private MessageBox exitBox;
	/**
	 * Replaced by a new arrow on each help step that points at something.
	 */
	private HelpArrow helpArrow;
	private MessageBox helpBox;
	private FishSystem fishSystem;
	private ScorePanel leftPanel;
	private ScorePanel rightPanel;
	private NetPanel leftNetPanel;
	private NetPanel rightNetPanel;
	private MatchBoard board;
	private Sprite bg;
	/**
	 * Set only by showFoundItem on a solo win, and slid off the top by pauseGame.
	 */
	private Sprite foundItem;

	//////////////////////////////
	// Player state and game info
	//////////////////////////////
	private int helpIndex = -1;
	/**
	 * Help steps for the level; helpIndex is -1 before help starts, and it equals the size once
	 * the last step is done.
	 */
	private Vector<HelpConfig> helpConfigs;
	private boolean playerWon = false;
	/**
	 * Set by Alt+0 and used up by the next UPDATE_EVENT, which ends the level as a win.
	 */
	private boolean cheatActivated = false;
	/**
	 * True when the rival has no nets; its right panel then gets no piece counters or oxygen, and
	 * pieces and oxygen are never routed to it.
	 */
	private boolean isShark = false;
	private boolean gameIsPaused = false;
	/**
	 * Set by exitToNextScene so that no help step is shown and no fish system is added after the
	 * final slide out.
	 */
	private boolean gameOver = false;
	/**
	 * Builds the scene in order: background at z -3, then the board and panels at z -2, so the
	 * panels are placed from the board's and the foreground's sizes. The field initializers,
	 * including exitStrings, have already run when this body starts.
	 */
	public GameScene()
	{
		bgBitmap = Utilities.scaleToFullScreen(LevelFactory.getBackgroundBitmapID());
		bg = new Sprite(bgBitmap);
		bg.setPosition(ScreenManager.screenWidth / 2, ScreenManager.screenHeight / 2);
		addChild(bg, -3);
		// The background stays blurred while the board is in play and is sharpened while the game
		// is paused.
		blurBackground();

		helpConfigs = LevelFactory.getHelpConfigs();

		// Create the board and store its x,y location
		Bitmap foregroundBitmap = Utilities.getScaledBitmap(R.drawable.foreground_c);
		if(LevelFactory.isMemoryGame)
		{
			board = new MemoryBoard(foregroundBitmap);
		}
		else
		{
			board = new Match3Board(foregroundBitmap);
		}
		boardPos[0] = ScreenManager.screenWidth / 2;
		boardPos[1] = ScreenManager.screenHeight / 2;
		board.setPosition(boardPos[0], boardPos[1]);
		addChild(board, -2);
		board.initFromLevel();
		// While help steps exist, hints stay off until showNextHelp passes the last step.
		if(helpConfigs.size() > 0)
		{
			board.disableHints();
		}

		// Determine size of the UI panels and scale them upfront
		sideWidth = (ScreenManager.screenWidth - foregroundBitmap.getWidth()) / 2;
		// Takes the smaller of two fits: 90% of the side width over a 142 px panel, and the board
		// height over 374 plus the net panel height. For example, sideWidth 160 gives about 1.01,
		// and a 600 px board with a 226 px net panel gives 1.0, so 1.0 is used.
		panelScale = Math.min(
				0.90f * sideWidth / 142,
				(board.getHeight()) / (374 + LevelFactory.getNetPanelHeight()));
		Bitmap leftTabBitmap = Utilities.getScaledBitmap(R.drawable.foreground_l, panelScale, panelScale);
		leftPanel = new ScorePanel(leftTabBitmap);
		leftPanel.setAnchorPoint(0.5f, 0);
		leftPanelPos[0] = sideWidth / 2;
		// The top of the score panel lines up with the top of the foreground.
		leftPanelPos[1] = (ScreenManager.screenHeight - foregroundBitmap.getHeight()) / 2;
		leftPanel.setPosition(leftPanelPos[0], leftPanelPos[1]);
		if(!LevelFactory.isMemoryGame)
		{
			// Piece counters are added only in match-3 levels.
			leftPanel.addPieceCounters(false);
		}
		addChild(leftPanel, -2);
		leftPanel.initOxygen(LevelFactory.getMaxOxygen(), LevelFactory.getOxygenRate());
		SharedPreferences prefs = GameActivity.sharedPreferences;
		// The score carries over from earlier levels through shared preferences and starts at 0
		// when none is stored.
		leftPanel.initScore(prefs.getInt(GameActivity.SCORE_KEY, 0));
		leftPanel.initClock(LevelFactory.getGoldTime(), LevelFactory.getSilverTime());

		int netCount = LevelFactory.getNetCount();
		int aiNetCount = LevelFactory.getAiNetCount();
		// The player's and the rival's net panels share the button bitmaps.
		if(netCount > 0 || aiNetCount > 0)
		{
			// The buttons scale by 134/175 of panelScale; a panelScale of 1.0 gives about 0.766.
			float netBtnScale = 134.0f * panelScale / 175.0f;
			for(int i = 0; i < 3; i++)
			{
				netButtonBitmaps[i] = Utilities.getScaledBitmap(NetPanel.buttonBitmapIDs[i], netBtnScale, netBtnScale);
			}
		}
		if(netCount > 0)
		{
			// The background images are indexed by netCount - 1, so one net picks the first image.
			netPanelBitmap = Utilities.getScaledBitmap(NetPanel.bgBitmapIDs[netCount - 1], panelScale, panelScale);
			leftNetPanel = new NetPanel(netPanelBitmap, netButtonBitmaps, netCount);
			leftNetPanel.setAnchorPoint(0.5f, 0);
			// The net panel sits directly below the score panel.
			leftNetPanel.setPosition(leftPanelPos[0], leftPanelPos[1] +  leftPanel.getHeight());
			addChild(leftNetPanel, -2);
		}

		int[] aiSettings = LevelFactory.getAiSettings();
		// Null settings mean there is no rival; rightPanel and rightNetPanel then stay null, and
		// the methods below check for that.
		if(aiSettings != null)
		{
			// A rival without nets counts as a shark.
			isShark = aiNetCount == 0;

			Bitmap rightTabBitmap = Utilities.getScaledBitmap(R.drawable.foreground_r, panelScale, panelScale);

			rightPanel = new ScorePanel(rightTabBitmap);
			rightPanel.setAnchorPoint(0.5f, 0);
			rightPanelPos[0] = ScreenManager.screenWidth - sideWidth / 2;
			rightPanelPos[1] = (ScreenManager.screenHeight - foregroundBitmap.getHeight()) / 2;
			rightPanel.setPosition(rightPanelPos[0], rightPanelPos[1]);
			if(!LevelFactory.isMemoryGame && !isShark)
			{
				rightPanel.addPieceCounters(true);
			}
			addChild(rightPanel, -2);
			if(!isShark)
			{
				rightPanel.initOxygen(LevelFactory.getMaxOxygen(), LevelFactory.getOxygenRate());
			}
			// The right panel shows the rival's avatar.
			rightPanel.setAvatar(LevelFactory.getAiAvatarBitmapID());
			// Ai panels are dim to begin with ...
			rightPanel.deactivate();

			if(aiNetCount > 0)
			{
				// The rival's panel has its own net count.
				rightNetPanel = new NetPanel(Utilities.getScaledBitmap(NetPanel.bgBitmapIDs[aiNetCount - 1], panelScale, panelScale),
						netButtonBitmaps, aiNetCount);
				rightNetPanel.setAnchorPoint(0.5f, 0);
				rightNetPanel.setPosition(rightPanelPos[0], rightPanelPos[1] +  rightPanel.getHeight());
				addChild(rightNetPanel, -2);
				// Ai panels are dim to begin with ...
				rightNetPanel.deactivate();
			}
			board.enableAiPlayer(aiSettings);
		}
	}

	// Resets the touch mode and discharges the nets of the given player.
	public void resetTouchMode(boolean humanTurn)
	{
		// Only the human side returns touchMode to normal, because onTouchEvent passes touchMode
		// to the board only for the player's touches.
		if(humanTurn)
		{
			touchMode = TOUCH_NORMAL;
			if(leftNetPanel != null)
			{
				leftNetPanel.dischargeNets();
			}
		}
		else
		{
			if(rightNetPanel != null)
			{
				rightNetPanel.dischargeNets();
			}
		}
	}

	/**
	 * Only the left score is kept, so a right-side amount is ignored. After adding, a board with
	 * zero or fewer pieces means the player has won.
	 */
	public void addToScore(int amount, boolean addToLeftScore)
	{
		if(addToLeftScore)
		{
			leftPanel.addToScore(amount);
			if(board.getPieceCount() <= 0)
			{
				playerWon = true;
				startClosingSequence();
			}
		}
	}

	/**
	 * Returns whether the piece was counted; a colour with no counter on that panel returns false.
	 * When a counted piece fills every counter, that side wins: the left side sets playerWon to
	 * true and the right side sets it to false.
	 */
	public boolean addToPieceCounter(int color, boolean addToLeftScore)
	{
		ScorePanel panel = addToLeftScore ? leftPanel : rightPanel;
		boolean counted = false;
		if(panel.hasPieceCounter(color))
		{
			counted = panel.increasePieceCount(color);
			if(counted && panel.allCountersFull())
			{
				playerWon = addToLeftScore;
				startClosingSequence();
			}
		}
		return counted;
	}

	/**
	 * Returns 0 when there is no rival panel.
	 */
	public int getRemainingPieceCount(int color)
	{
		return rightPanel == null ? 0 : rightPanel.getRemainingCount(color);
	}

	/**
	 * Returns -1 when the rival has no net panel.
	 */
	public int getBestAiNet()
	{
		return rightNetPanel != null ? rightNetPanel.getBestNet() : -1;
	}

	/**
	 * A shark's pieces are not flown to any panel.
	 */
	public void sendToScoreBoard(BoardPiece piece, int pieceType, boolean addToLeftScore)
	{
		if(addToLeftScore || !isShark)
		{
			ScorePanel panel = addToLeftScore ? leftPanel : rightPanel;
			sendPieceTo(piece,
					panel.getCounterSceneX(pieceType),
					panel.getCounterSceneY(pieceType));
		}
	}

	public void sendToOxygenBar(BoardPiece piece, boolean addToLeftScore)
	{
		if(addToLeftScore || !isShark)
		{
			ScorePanel panel = addToLeftScore ? leftPanel : rightPanel;
			sendPieceTo(piece,
					panel.getOxygenBarSceneX(),
					panel.getOxygenBarSceneY());
		}
	}

	/**
	 * Places the piece at its scene coordinates and adds it to the scene, so it stays where it was
	 * on screen. The move reports back to this scene, which removes the piece when it arrives,
	 * while the fade runs alongside.
	 */
	private void sendPieceTo(BoardPiece piece, float x, float y)
	{
		piece.setPosition(piece.getSceneX(), piece.getSceneY());
		addChild(piece);
		MoveToAction mta = new MoveToAction(piece.getX(), piece.getY(), x, y, NET_MOVE_TIME, this);
		FadeAction fta = new FadeAction(-255, 32);
		piece.addAction(mta);
		piece.addAction(fta);
	}

	/**
	 * x and y are measured from the board's top-left corner, and the board is centred on getX and
	 * getY. For a board centred at 640 with a width of 960, x = 100 lands at 640 - 480 + 100 =
	 * 260. The side named must have a net panel, since its position is read.
	 */
	public void sendNetTo(float x, float y, boolean toLeftScoreBoard)
	{
		if(netBitmap == null)
		{
			netBitmap = Utilities.getScaledBitmap(R.drawable.simple_shoot);
		}
		Sprite netSprite = new Sprite(netBitmap);
		NetPanel panel = toLeftScoreBoard ? leftNetPanel : rightNetPanel;
		netSprite.setPosition(panel.getX(), panel.getY());
		netSprite.addAction(
				new MoveToAction(
						netSprite.getX(), netSprite.getY(),
						board.getX() - board.getWidth()/2 + x,
						board.getY() - board.getHeight()/2 + y,
						NET_MOVE_TIME, this));
		addChild(netSprite);
	}

	public void addOxygen(int oxygenAmount, boolean addToLeftScore)
	{
		if(addToLeftScore || !isShark)
		{
			ScorePanel panel = addToLeftScore ? leftPanel : rightPanel;
			panel.addOxygen(oxygenAmount);
		}
	}

	/**
	 * Does nothing when that side has no net panel.
	 */
	public void chargeNets(boolean leftCharge)
	{
		NetPanel panel = leftCharge ? leftNetPanel : rightNetPanel;
		if(panel != null)
		{
			panel.chargeNets();
		}
	}

	/**
	 * Slides the board from its centre to 0.6 board heights above the top edge, which takes it
	 * fully off screen: with a height of 600 the centre ends at -360 and the bottom at -60.
	 * Sliding in makes the board visible first, because the PANELS_OUT_TIMER hid it.
	 */
	private void moveBoard(boolean out)
	{
		if(out)
		{
			board.addAction(new MoveToAction(
					boardPos[0], boardPos[1],
					boardPos[0], -board.getHeight() * 0.6f, SLIDE_TIME, null));
		}
		else
		{
			board.visible = true;
			board.addAction(new MoveToAction(
					boardPos[0], -board.getHeight() * 0.6f,
					boardPos[0], boardPos[1], SLIDE_TIME, null));
		}
	}

	/**
	 * Moving the centre to minus half the width puts the panel's right edge at x = 0, and the net
	 * panel moves the same way just below it.
	 */
	private void slideLeftPanels(boolean out)
	{
		float offscreenX = -leftPanel.getWidth()/2;
		float netPanelYPos = leftPanelPos[1] + leftPanel.getHeight();
		if(out)
		{
			leftPanel.addAction(new MoveToAction(
					leftPanelPos[0], leftPanelPos[1],
					offscreenX, leftPanelPos[1], SLIDE_TIME, null));
			if(leftNetPanel != null)
			{
				leftNetPanel.addAction(new MoveToAction(
						leftPanelPos[0], netPanelYPos,
						offscreenX, netPanelYPos, SLIDE_TIME, null));
			}
		}
		else
		{
			leftPanel.visible = true;
			leftPanel.addAction(new MoveToAction(
					offscreenX, leftPanelPos[1],
					leftPanelPos[0], leftPanelPos[1], SLIDE_TIME, null));
			if(leftNetPanel != null)
			{
				leftNetPanel.visible = true;
				leftNetPanel.addAction(new MoveToAction(
						offscreenX, netPanelYPos,
						leftPanelPos[0], netPanelYPos, SLIDE_TIME, null));
			}
		}
	}

	/**
	 * Mirrors slideLeftPanels off the right edge, and does nothing when there is no rival.
	 */
	private void slideRightPanels(boolean out)
	{
		if(rightPanel != null)
		{
			float offscreenX = ScreenManager.screenWidth + rightPanel.getWidth() / 2;
			float netPanelYPos = rightPanelPos[1] + rightPanel.getHeight();
			if(out)
			{
				rightPanel.addAction(new MoveToAction(
						rightPanelPos[0], rightPanelPos[1],
						offscreenX, rightPanelPos[1], SLIDE_TIME, null));
				if(rightNetPanel != null)
				{
					rightNetPanel.addAction(new MoveToAction(
							rightPanelPos[0], netPanelYPos,
							offscreenX, netPanelYPos, SLIDE_TIME, null));
				}
			}
			else
			{
				rightPanel.visible = true;
				rightPanel.addAction(new MoveToAction(
						offscreenX, rightPanelPos[1],
						rightPanelPos[0], rightPanelPos[1], SLIDE_TIME, null));
				if(rightNetPanel != null)
				{
					rightNetPanel.visible = true;
					rightNetPanel.addAction(new MoveToAction(
							offscreenX, netPanelYPos,
							rightPanelPos[0], netPanelYPos, SLIDE_TIME, null));
				}
			}
		}
	}

	/**
	 * Marks the game over, slides everything out, and replaces the scene after 2000 ms, which
	 * leaves time for the 1500 ms slide to finish.
	 */
	private void exitToNextScene()
	{
		gameOver = true;
		pauseGame();
		addScheduledEvent(EXIT_EVENT, 2000);
	}

	/**
	 * Reads whose turn it is now from the board and lights up only that side's panels.
	 */
	public void switchActivePlayer()
	{
		if(board.isHumanTurn())
		{
			leftPanel.activate();
			if(rightPanel != null)
			{
				rightPanel.deactivate();
			}
			if(leftNetPanel != null)
			{
				leftNetPanel.activate();
			}
			if(rightNetPanel != null)
			{
				rightNetPanel.deactivate();
			}
		}
		else
		{
			leftPanel.deactivate();
			if(rightPanel != null)
			{
				rightPanel.activate();
			}
			if(leftNetPanel != null)
			{
				leftNetPanel.deactivate();
			}
			if(rightNetPanel != null)
			{
				rightNetPanel.activate();
			}
		}
	}
	
	/**
	 * Stops the clock and locks the board, then picks the message text, the box type and the level
	 * status. Against a rival: a win over a shark records 3 minus the bonus type; a win over a
	 * rival with nets records gold when no extra level follows and silver otherwise; a loss to a
	 * shark offers a replay; a loss to any other rival records silver. Solo: a win records 3 minus
	 * the bonus type and saves the score, and a loss offers a replay.
	 */
	private void startClosingSequence()
	{
		removeScheduledEvent(UPDATE_EVENT);
		board.lockBoard();
		if(playerWon)
		{
			changeBackground();
		}

		int foundItemID = LevelFactory.getFoundItemID();
		float messageYRatio = 0.5f;
		String text = "";
		int boxId = 0;
		int levelStatus = 0;
		if(board.hasAI())
		{
			boxId = MessageBox.EXIT;
			if(playerWon)
			{
				if(isShark)
				{
					text = exitStrings.get(1038);
					// For example, bonus type 0 gives 3 and bonus type 2 gives 1.
					levelStatus = 3 - leftPanel.getBonusType();
				}
				else
				{
					text = exitStrings.get(1037);
					if(LevelFactory.extraLevelPath.length() == 0)
					{
						levelStatus = LevelFactory.COMPETITION_GOLD;
					}
					else
					{
						levelStatus = LevelFactory.COMPETITION_SILVER;
					}
				}
			}
			else
			{
				if(isShark)
				{
					boxId = MessageBox.REPLAY;
					text = exitStrings.get(1030);
				}
				else
				{
					// The text depends on whether the rival has filled all its counters.
					if(rightPanel.allCountersFull())
					{
						text = exitStrings.get(1032);
					}
					else
					{
						text = exitStrings.get(1031);
					}
					levelStatus = LevelFactory.COMPETITION_SILVER;
				}
			}
		}
		else
		{
			boxId = MessageBox.EXIT;
			if(playerWon)
			{
				if(foundItemID == -1)
				{
					// The text key is 1034 plus the bonus type, so bonus type 1 reads key 1035.
					text = exitStrings.get(1034 + leftPanel.getBonusType());
				}
				else
				{
					text = LevelFactory.getFoundItemText();
					showFoundItem(foundItemID);
				}
				levelStatus = 3 - leftPanel.getBonusType();
				// Only solo wins save the score for later levels.
				SharedPreferences.Editor editor = GameActivity.prefEditor;
				editor.putInt(GameActivity.SCORE_KEY, leftPanel.getScore());
				editor.commit();
			}
			else
			{
				boxId = MessageBox.REPLAY;
				text = exitStrings.get(1030);
			}
		}
		// Replacing exitBox keeps only the latest message.
		removeChild(exitBox);
		exitBox = new MessageBox(text, boxId);
		exitBox.setPosition(ScreenManager.screenWidth / 2,
				ScreenManager.screenHeight * (foundItemID == -1 || !playerWon ? messageYRatio : 0.7f));
		addChild(exitBox);

		board.disableHints();
		// Losses leave levelStatus at 0 and are not recorded. A nonzero status is recorded only
		// when it is a competition's, or when no extra level follows.
		if(levelStatus >= LevelFactory.COMPETITION_SILVER ||
				(levelStatus != 0 && LevelFactory.extraLevelPath.length() == 0))
		{
			LevelFactory.updateLevelStatus(levelStatus);
		}
		if(playerWon)
		{
			SoundFactory.playSound(GameActivity.SOUND_WIN);
		}
		else
		{
			SoundFactory.playSound(GameActivity.SOUND_LOSE);
		}
	}

	/**
	 * Starts fully transparent and fades in above where the exit box will be placed.
	 */
	private void showFoundItem(int itemID)
	{
		foundItem = new Sprite(Utilities.getScaledBitmap(itemID));
		foundItem.setOpacity(0.0f);
		foundItem.addAction(new FadeAction(127, 255));
		foundItem.setPosition(ScreenManager.screenWidth / 2, ScreenManager.screenHeight * 0.23f);
		addChild(foundItem);
	}

	/**
	 * Stops the clock and slides the board and panels out, dropping help and any exit box. The
	 * PANELS_OUT_TIMER fires after SLIDE_TIME to hide the nodes and to bring in the fish system.
	 * The found item's move has no callback, so it stays in the scene.
	 */
	private void pauseGame()
	{
		removeScheduledEvent(UPDATE_EVENT);

		moveBoard(true);
		slideLeftPanels(true);
		slideRightPanels(true);
		removeHelp();
		removeChild(exitBox);
		exitBox = null;
		if(foundItem != null)
		{
			foundItem.addAction(
					new MoveToAction(foundItem.getX(), foundItem.getY(),
							foundItem.getX(), -foundItem.getHeight()/2, SLIDE_TIME, null));
		}
		addAction(new TimerAction(SLIDE_TIME, PANELS_OUT_TIMER, this));
		gameIsPaused = true;
	}

	/**
	 * Slides the board and panels back in; the fish system is wrapped up now, and it is removed
	 * when the PANELS_IN_TIMER fires.
	 */
	private void resumeGame()
	{
		moveBoard(false);
		slideLeftPanels(false);
		slideRightPanels(false);
		addAction(new TimerAction(SLIDE_TIME, PANELS_IN_TIMER, this));
		gameIsPaused = false;
		if(fishSystem != null)
		{
			fishSystem.wrapUp();
		}
	}

	@Override
	public void onActionComplete(Action action, Node target)
	{
		// Only sendPieceTo and sendNetTo pass this scene as the callback, since slides pass null,
		// so only flown pieces and nets are removed here.
		if(action instanceof MoveToAction)
		{
			removeChild(target);
		}
		else if(action instanceof TimerAction)
		{
			TimerAction ta = (TimerAction)action;
			switch(ta.getId())
			{
				case PANELS_IN_TIMER:
					// The clock restarts one second after the panels are back, and the background
					// is blurred again.
					addScheduledEvent(UPDATE_EVENT, 1000);
					blurBackground();
					removeFishSystem();
					break;
				case PANELS_OUT_TIMER:
					sharpenBackground();
					// After game over, no fish system is added, but the background is still
					// sharpened.
					if(!gameOver)
					{
						addFishSystem();
					}
					board.visible = false;
					leftPanel.visible = false;
					if(rightPanel != null)
					{
						rightPanel.visible = false;
					}
					if(leftNetPanel != null)
					{
						leftNetPanel.visible = false;
					}
					if(rightNetPanel != null)
					{
						rightNetPanel.visible = false;
					}
					break;
			}
		}
	}

	/**
	 * When help exists, step 0 is shown after its delay, converted from seconds (1.5 gives 1500
	 * ms), and the clock waits until help ends. Otherwise the clock starts after one second. The
	 * music fade starts either way.
	 */
	@Override
	protected void scheduleEvents()
	{
		super.scheduleEvents();
		if(helpConfigs.size() > 0)
		{
			helpIndex = 0;
			addScheduledEvent(HELP_EVENT, (int) (helpConfigs.elementAt(0).delay * 1000));
		}
		else
		{
			addScheduledEvent(UPDATE_EVENT, 1000);
		}
		addScheduledEvent(MUSIC_FADE_EVENT, 1000);
	}

	@Override
	protected void receiveEvent(int eventID, long lastReceivedTime, long now)
	{
		super.receiveEvent(eventID, lastReceivedTime, now);
		// The time since the last delivery drives both the clock and the oxygen drain.
		int interval = (int)(now - lastReceivedTime);
		switch (eventID)
		{
		case UPDATE_EVENT:
			// The player's oxygen is checked first, so when both sides run out in the same
			// interval the player loses.
			leftPanel.addTime(interval);
			if(leftPanel.oxygenEmptyAfter(interval))
			{
				playerWon = false;
				startClosingSequence();
			}
			else if(rightPanel != null && rightPanel.oxygenEmptyAfter(interval))
			{
				playerWon = true;
				startClosingSequence();
			}
			else if(cheatActivated)
			{
				cheatActivated = false;
				playerWon = true;
				startClosingSequence();
			}
			break;
		case HELP_EVENT:
			// A one-shot event; showNextHelp schedules it again for the next step.
			removeScheduledEvent(HELP_EVENT);
			if(!gameOver)
			{
				showHelp(helpConfigs.elementAt(helpIndex));
			}
			break;
		case RESET_EVENT:
			// Resets only the board, the left panel and the left nets, then restarts the clock.
			removeScheduledEvent(RESET_EVENT);
			board.resetLevel();
			board.enableHints();
			leftPanel.resetPanel();
			if(leftNetPanel != null)
			{
				leftNetPanel.dischargeNets();
			}
			addScheduledEvent(UPDATE_EVENT, 1000);
			break;
		case EXIT_EVENT:
			// Clears every repeating game event before the scene is replaced.
			removeScheduledEvent(EXIT_EVENT);
			removeScheduledEvent(HELP_EVENT);
			removeScheduledEvent(RESET_EVENT);
			removeScheduledEvent(UPDATE_EVENT);
			// After a win, an extra level is loaded and entered through its start comics when it
			// has them. Otherwise a win plays the end comics if there are any, and every other
			// case returns to the level scene.
			if(playerWon && LevelFactory.extraLevelPath.length() > 0)
			{
				LevelFactory.loadLevel(LevelFactory.extraLevelPath);
				if(LevelFactory.hasComics(LevelFactory.START_COMICS))
				{
					Director.replaceScene(new ComicScene(LevelFactory.START_COMICS));
				}
				else if(LevelFactory.hasComics(LevelFactory.START_LEVEL_COMICS))
				{
					Director.replaceScene(new ComicScene(LevelFactory.START_LEVEL_COMICS));
				}
				else
				{
					Director.replaceScene(new GameScene());
				}
			}
			else if(playerWon && LevelFactory.hasComics(LevelFactory.END_LEVEL_COMICS))
			{
				Director.replaceScene(new ComicScene(LevelFactory.END_LEVEL_COMICS));
			}
			else
			{
				Director.replaceScene(new LevelScene());
			}
			break;
		case FISH_SPAWN_EVENT:
			// Spawns a fish every second while a fish system exists; otherwise the event removes
			// itself.
			if(fishSystem != null)
			{
				fishSystem.spawnFish();
			}
			else
			{
				removeScheduledEvent(FISH_SPAWN_EVENT);
			}
			break;
		case MUSIC_FADE_EVENT:
			// Lowers the volume by 0.05 every 500 ms until it reaches 0 or less, then stops the
			// music. addFishSystem cancels this fade and plays the music again.
			removeScheduledEvent(MUSIC_FADE_EVENT);
			float volume = SoundFactory.getMusicVolume();
			if(volume > 0)
			{
				SoundFactory.setMusicVolume(volume - 0.05f);
				addScheduledEvent(MUSIC_FADE_EVENT, 500);
			}
			else
			{
				SoundFactory.stopMusic();
			}
			break;
		}
	}

	/**
	 * Remembers whether the board accepted the down of the current touch, so the up can move help
	 * forward; it is cleared after every up.
	 */
	private boolean downProcessed = false;
	/**
	 * Converts the touch to scene coordinates and filters it for the current help step. The method
	 * always returns true, so every touch is consumed.
	 */
	@Override
	protected boolean onTouchEvent(MotionEvent ev)
	{
		final int action = ev.getAction();

		float mx = toSceneX(ev.getX());
		float my = toSceneY(ev.getY());
		boolean filtered = filterInput(mx, my);
		HelpConfig currentHelp = null;
		boolean hasHelp = false;
		if(helpIndex < helpConfigs.size() && helpIndex >= 0)
		{
			currentHelp = helpConfigs.elementAt(helpIndex);
			hasHelp = true;
		}

		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			// Downs are ignored while an exit box is shown.
			if(exitBox == null && !filtered)
			{
				// During help, only the pointed object receives downs, and the net panel gets
				// none.
				if(!hasHelp || currentHelp.pointObject == HelpConfig.OBJECT_LEFT_PANEL)
				{
					leftPanel.processedDownEvent(mx, my);
				}
				if(!hasHelp || currentHelp.pointObject == HelpConfig.OBJECT_BOARD)
				{
					downProcessed = board.processedDownEventAt(mx, my, touchMode);
				}
				if(!hasHelp && leftNetPanel != null && board.isHumanTurn())
				{
					leftNetPanel.processDownEventAt(mx, my);
				}
				if(fishSystem != null)
				{
					fishSystem.onDownEvent(mx, my);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if(fishSystem != null)
			{
				fishSystem.onUpEvent(mx, my);
			}
			// While an exit box is shown, an up only checks its button and goes no further.
			if(exitBox != null)
			{
				if(exitBox.buttonContains(mx, my))
				{
					removeChild(exitBox);
					// A REPLAY exit box (the loss cases) resets the level on release. Every other
					// exit box leaves the scene.
					if(exitBox.id == MessageBox.REPLAY)
					{
						addScheduledEvent(RESET_EVENT, 100);
					}
					else
					{
						exitToNextScene();
					}
					exitBox = null;
				}
				break;
			}
			else if(filtered)
			{
				if(currentHelp.allowedInput == HelpConfig.INPUT_NONE &&
						helpBox != null &&
						helpBox.buttonContains(mx, my))
				{
					showNextHelp();
				}
				if(currentHelp.allowedInput == HelpConfig.INPUT_OBJECT && downProcessed)
				{
					showNextHelp();
				}
			}
			else
			{
				boolean upProcessed = false;
				// The left panel's button pauses the game and moves help forward; the break skips
				// the board and net panel for this touch.
				if(!hasHelp || currentHelp.pointObject == HelpConfig.OBJECT_LEFT_PANEL)
				{
					if(leftPanel.processedUpEvent(mx, my))
					{
						showNextHelp();
						pauseGame();
						downProcessed = false;
						break;
					}
				}
				if(!hasHelp || currentHelp.pointObject == HelpConfig.OBJECT_BOARD)
				{
					upProcessed = board.processedUpEventAt(mx, my);
				}
				if(hasHelp && (downProcessed || upProcessed))
				{
					showNextHelp();
				}
				else if(leftNetPanel != null && board.isHumanTurn())
				{
					leftNetPanel.processUpEventAt(mx, my);
				}
			}
			downProcessed = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if(fishSystem != null)
			{
				fishSystem.onMoveEvent(mx, my);
			}
			break;
		}
		return true;
	}

	/**
	 * The back key resumes a paused game, and in any other state ends the level through
	 * exitToNextScene. Pausing starts from the left panel's button.
	 */
	@Override
	protected boolean onKeyDown(int keyCode, KeyEvent ev)
	{
		boolean eventReceived = true;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(gameIsPaused)
			{
				resumeGame();
			}
			else
			{
				exitToNextScene();
			}
		}
		else if(keyCode == KeyEvent.KEYCODE_0 && ev.isAltPressed())
		{
			cheatActivated = true;
		}
		else
		{
			eventReceived = false;
		}
		return eventReceived;
	}

	/**
	 * Returns false, so key-ups are not consumed.
	 */
	@Override
	protected boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	/**
	 * Reuses one help box and moves it by screen fractions; for example, positionX 0.5 on a 1280
	 * px screen gives 640.
	 */
	private void showHelp(HelpConfig config)
	{
		if(helpBox == null)
		{
			helpBox = new MessageBox(config.text, MessageBox.HELP);
			addChild(helpBox);
		}
		else
		{
			helpBox.setText(config.text);
			helpBox.visible = true;
		}
		helpBox.setPosition(
				ScreenManager.screenWidth * config.positionX,
				ScreenManager.screenHeight * config.positionY);
		if(config.pointObject != HelpConfig.OBJECT_NONE)
		{
			float arrowX = 0;
			float arrowY = 0;
			if(config.pointObject == HelpConfig.OBJECT_BOARD)
			{
				// Board
				float xOffset = 0;
				float yOffset = 0;
				// The arrow is shifted half a cell along its angle's axis; with a cell width of
				// 80, angle 0 moves it 40 px left. Other angles leave it on the cell centre.
				switch(config.arrowAngle)
				{
					case 0:
						xOffset = -board.cellWidth / 2.0f;
						break;
					case 90:
						yOffset = -board.cellHeight / 2.0f;
						break;
					case 180:
						xOffset = board.cellWidth / 2.0f;
						break;
					case 270:
						yOffset = board.cellHeight / 2.0f;
						break;
				}
				// Board cell centres are board-local, so the board's top-left in scene space is
				// added to them.
				arrowX = board.getSceneX() - board.getWidth() / 2 + board.getCenterX(config.objectColumn) + xOffset;
				arrowY = board.getSceneY() - board.getHeight() / 2 + board.getCenterY(config.objectRow) + yOffset;
			}
			if(config.pointObject == HelpConfig.OBJECT_LEFT_PANEL)
			{
				// Left panel
				arrowX = leftPanel.getSceneX() + leftPanel.getWidth() * (config.objectOffsetX - 0.5f);
				arrowY = leftPanel.getSceneY() + leftPanel.getHeight() * config.objectOffsetY;
			}
			if(config.pointObject == HelpConfig.OBJECT_LEFT_NET_PANEL)
			{
				// Net panel
				arrowX = leftNetPanel.getSceneX() + leftNetPanel.getWidth() * (config.objectOffsetX - 0.5f);
				arrowY = leftNetPanel.getSceneY() + leftNetPanel.getHeight() * config.objectOffsetY;
			}
			// The arrow is replaced on each pointing step instead of being moved.
			removeChild(helpArrow);
			helpArrow = new HelpArrow(arrowX, arrowY, config.arrowAngle);
			addChild(helpArrow);
		}
	}

	private void removeHelp()
	{
		removeChild(helpArrow);
		helpArrow = null;
		removeChild(helpBox);
		helpBox = null;
	}

	/**
	 * Moves to the next step. Past the last step, it removes the box, starts the clock and enables
	 * hints. Otherwise it hides the box until the next HELP_EVENT fires after that step's delay.
	 */
	private void showNextHelp()
	{
		removeChild(helpArrow);
		helpArrow = null;
		helpIndex++;
		if(helpIndex >= helpConfigs.size())
		{
			removeChild(helpBox);
			helpBox = null;
			addScheduledEvent(UPDATE_EVENT, 1000);
			board.enableHints();
		}
		else
		{
			helpBox.visible = false;
			int delay = (int)(helpConfigs.elementAt(helpIndex).delay * 1000);
			addScheduledEvent(HELP_EVENT, delay);
		}
	}

	/**
	 * Returns true when a touch must be ignored during help. INPUT_NONE blocks everything, and
	 * INPUT_OBJECT lets through only the target cell or the left panel button. With no help
	 * active, nothing is blocked.
	 */
	private boolean filterInput(float x, float y)
	{
		boolean notAllowed = false;
		HelpConfig currentHelp;
		if(helpIndex >= 0 && helpIndex < helpConfigs.size())
		{
			currentHelp = helpConfigs.elementAt(helpIndex);
			if(currentHelp.allowedInput == HelpConfig.INPUT_NONE)
			{
				notAllowed = true;
			}
			else if(currentHelp.allowedInput == HelpConfig.INPUT_OBJECT)
			{
				// The touch must map to the configured row and column of the board.
				if(currentHelp.pointObject == HelpConfig.OBJECT_BOARD)
				{
					if(board.getTouchRow(y) != currentHelp.objectRow ||
							board.getTouchColumn(x) != currentHelp.objectColumn)
					{
						notAllowed = true;
					}
				}
				else if(currentHelp.pointObject == HelpConfig.OBJECT_LEFT_PANEL)
				{
					if(!leftPanel.isButtonTouch(x, y))
					{
						notAllowed = true;
					}
				}
				else
				{
					notAllowed = true;
				}
			}
		}
		return notAllowed;
	}

	/**
	 * Holds the current background bitmap; blurBackground starts from it, so repeated calls blur
	 * it further.
	 */
	private Bitmap bgBitmap;
	/**
	 * Halves and then doubles the size with filtering, which loses detail; 1280×720 goes to
	 * 640×360 and back to 1280×720.
	 */
	private void blurBackground()
	{
		bgBitmap = Bitmap.createScaledBitmap(bgBitmap, bgBitmap.getWidth() / 2, bgBitmap.getHeight() / 2, true);
		bgBitmap = Bitmap.createScaledBitmap(bgBitmap, bgBitmap.getWidth() * 2, bgBitmap.getHeight() * 2, true);
		bg.setBitmap(bgBitmap);
	}
	/**
	 * Reloads the level background at full screen, replacing any blurred bitmap.
	 */
	private void sharpenBackground()
	{
		bgBitmap = Utilities.scaleToFullScreen(LevelFactory.getBackgroundBitmapID());
		bg.setBitmap(bgBitmap);
	}
	/**
	 * The fish system is a child of the background, centred in it, and spawns fish every second.
	 * Playing music here cancels any running fade.
	 */
	private void addFishSystem()
	{
		fishSystem = new FishSystem(LevelFactory.getForegroundBitmapID(), bg.getWidth(), bg.getHeight());
		fishSystem.setPosition(bg.getWidth()/2, bg.getHeight()/2);
		bg.addChild(fishSystem);
		addScheduledEvent(FISH_SPAWN_EVENT, 1000);
		removeScheduledEvent(MUSIC_FADE_EVENT);
		SoundFactory.playMusic();
	}

	/**
	 * Removes every child of the background, which includes the fish system, then stops spawning
	 * and starts fading the music after one second.
	 */
	private void removeFishSystem()
	{
		if(bg != null)
		{
			bg.removeAllChildren();
		}
		fishSystem = null;
		removeScheduledEvent(FISH_SPAWN_EVENT);
		addScheduledEvent(MUSIC_FADE_EVENT, 1000);
	}

	/**
	 * -1 means the level has no replacement background; this is called only when the player wins.
	 */
	private void changeBackground()
	{
		if(LevelFactory.bgChangeID != -1)
		{
			bgBitmap = Utilities.scaleToFullScreen(LevelFactory.bgChangeID);
			bg.setBitmap(bgBitmap);
		}
	}

	/**
	 * Loaded by the field initializer before the constructor body runs; keys 1030 to 1038 are the
	 * only texts that startClosingSequence reads.
	 */
	private Hashtable<Integer, String> exitStrings = LevelFactory.loadText(new int[]{1030, 1031, 1032, 1033, 1034, 1035, 1036, 1037, 1038});
}
