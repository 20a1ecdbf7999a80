/*
 * Base for an 8x8 board sprite. board holds piece ids or the BLOCKED_CELL/EMPTY_CELL markers,
 * matchBoard holds a per-cell state for subclasses, and pieces holds each cell's sprite.
 * initFromLevel reads piece configs and blocked cells from LevelFactory and then calls resetLevel.
 * resetLevel clears every unblocked cell and calls createBoardPiece, first for seed cells and then
 * for all cells; that hook does nothing here and is filled by subclasses. Touch handling is
 * refused while it is not the human's turn, while the board is locked, or while registered actions
 * are still pending.
 */
package com.valritor.tfsintro;

import android.graphics.Bitmap;

import com.valritor.nuts.Action;
import com.valritor.nuts.ActionCallback;
import com.valritor.nuts.Node;
import com.valritor.nuts.Sprite;
import com.valritor.nuts.SpriteSheet;
import com.valritor.nuts.Utilities;

import java.util.Hashtable;
import java.util.Vector;

public class MatchBoard extends Sprite implements ActionCallback {
	public static final int NO_ID = -100;
	public static final int BLOCKED_CELL = -2;	// Permanently blocked, cannot be filled.
	public static final int EMPTY_CELL = -1;	// Empty cells available for filling

	public static final int MATCH = -3;				// Pieces showing a match
	public static final int NET_PICK = -4;
	public static final int OPEN_PIECE = -5;		// Piece turned to picture side (not yet paired).

	
	protected static final int COLUMNS = 8;
	protected static final int ROWS = 8;

	protected static final int MOVE_RATE = 250;

	protected boolean isHuman;
	protected boolean isAiAvailable;
	protected int[] aiSettings;
	float cellHeight;
	float cellWidth;
	protected Vector<Action> registeredActions;
	/**
	 * Per-cell state kept apart from board, so a cell can hold a piece id and a state such as
	 * MATCH at the same time.
	 */
	protected int[][] matchBoard;
	protected int[][] board;
	/**
	 * Per-column counts, reset to zero by resetLevel.
	 */
	protected int [] stackCount;
	protected Vector<PieceConfig> seedConfigs;
	protected Vector<PieceConfig> pieceConfigs;
	protected Vector<PieceConfig> bonusConfigs;
	protected PieceConfig airConfig;
	/**
	 * Number of placed pieces. resetLevel zeroes it, and subclasses raise and lower it.
	 */
	protected int pieceCount;
	protected Bitmap blockedBM;
	
	protected boolean DEBUG = false;
	
	protected int selRow = -1;
	protected int selColumn = -1;
	protected boolean isLocked;
	/**
	 * Sprite sheets cached by color index, created on first request by getSpriteSheet.
	 */
	protected Hashtable <Integer, SpriteSheet> pieceSheets = new Hashtable<Integer, SpriteSheet>();	
	BoardPiece [][] pieces;
	protected boolean SHOW_BLOCKED_SPRITE = true;
	/**
	 * 64 cells minus the blocked entries. A cell listed twice in the blocked list is subtracted
	 * twice.
	 */
	protected int freeCellCount;
	
	public MatchBoard(Bitmap cBitmap) {
		super(cBitmap);
		
		matchBoard = new int[ROWS][COLUMNS];
		board = new int[ROWS][COLUMNS];
		pieces = new BoardPiece[ROWS][COLUMNS];
		
		stackCount = new int[COLUMNS];
		registeredActions = new Vector<Action>();
		isHuman = true;
		isAiAvailable = false;
	}
	
	public void setBitmap(Bitmap cBitmap) {
		super.setBitmap(cBitmap);
		// The inset is about 1/300 of the bitmap width. For a 612-wide bitmap the margin rounds to
		// 2, the size becomes 608, and cellWidth is 608/8 = 76.
		int MARGIN = Utilities.round(0.0033333333f * cBitmap.getWidth());

		setSize(cBitmap.getWidth()-MARGIN*2,cBitmap.getHeight()-MARGIN*2);
		cellHeight = getHeight() / ROWS;	
		cellWidth = getWidth() / COLUMNS;	
	}

	public void initFromLevel( ) {
		// Load piece configurations
		pieceConfigs = LevelFactory.getBoardPieces();
		seedConfigs = LevelFactory.getSeedPieces();
		bonusConfigs = LevelFactory.getBonusPieces();

		// Set blocked cells
		Vector<int []> blocked = LevelFactory.getBlockedCells();
		freeCellCount = ROWS*COLUMNS - blocked.size();

		for( int i = 0; i < blocked.size(); i++ )
		{
			int [] cell = blocked.elementAt(i);
			// Blocked entries are stored as {column, row}.
			int row = cell[1];
			int column = cell[0];
			board[row][column] = BLOCKED_CELL;

			// Create blocked cell if possible
			if (SHOW_BLOCKED_SPRITE)
			{
				// One bitmap, sized to a cell, is shared by every blocked-cell sprite.
				if (blockedBM == null )
					blockedBM = Utilities.getScaledBitmap(R.drawable.empty,(int)cellWidth,(int)cellHeight);
				Sprite s = new Sprite(blockedBM);
				s.setPosition(getCenterX(column),getCenterY(row));
				addChild(s);
			}
		}

		// Create seed pieces
		resetLevel();
	}
	
	public void resetLevel() {
		isLocked = false;
		removeAllActions();
		registeredActions.clear();

		pieceCount = 0;
		for( int col = 0; col < COLUMNS; col++ )
			stackCount[col] = 0;

		for( int row = 0; row < ROWS; row++ )
			for( int column = 0; column < COLUMNS; column++ )
			{
				// Blocked cells keep their marker across resets. Every other cell loses its sprite
				// and becomes EMPTY_CELL before pieces are created again.
				if (board[row][column] != BLOCKED_CELL)
					removePiece(row, column);
			}

		// Create seed pieces: must be first because they should be in the background
		for (int i = 0; i < seedConfigs.size(); i++)
		{
			PieceConfig pc = seedConfigs.elementAt(i);
			createBoardPiece(pc.seedRow, pc.seedCol, true);
		}
		
		// Board creation
		for( int row = 0; row < ROWS; row++ )
			for( int column = 0; column < COLUMNS; column++ )
				createBoardPiece(row, column, true);
	}
	
	protected void createBoardPiece(int row, int column, boolean initialSetup) {
	}

	public boolean processedDownEventAt(float oX, float oY, int mode) {
		// A touch is accepted only when it is the human's turn, the board is unlocked, and no
		// registered action is still running.
		if( isHuman == false || isLocked || registeredActions.size() > 0 )
			return false;
		return true;
	}

	public boolean processedUpEventAt(float oX, float oY) {
		if( isHuman == false || isLocked || registeredActions.size() > 0 )
			return false;
		return true;
	}
	
	protected void registerAction(Action action) {
		registeredActions.addElement(action);
	}
	
	/**
	 * Removes the finished action from the pending list. Once the list is empty, touch input is
	 * accepted again.
	 */
	public void onActionComplete(Action action, Node node) {
		registeredActions.removeElement(action);
	}
	
	public int getTouchRow(float oY) {
		// Converts a scene y to board-local y by subtracting the top edge (sceneY -
		// anchorY*height). With sceneY 400, anchor 0.5 and height 608, the top is 96; a touch at
		// 172 gives 76, which is row 1 when cells are 76 high. The cast truncates toward zero, so
		// -10 would give row 0; the decrement turns any point above the board into row -1.
		oY = oY - (getSceneY()-anchorY*getHeight());

		int row = (int)(oY/cellHeight);
		if(oY < 0)
			row -= 1;
		
		return row;
	}
	
	public int getTouchColumn(float oX) { 
		oX = oX - (getSceneX()-anchorX*getWidth());
		int column = (int)(oX/cellWidth);
		if(oX < 0)
			column -= 1;

		return column;
	}
	
	public float getCenterX(float column) {
		// Board-local center of a column: with 76-wide cells, column 2 is at 190.
		return (0.5f+column)*cellWidth;
	}

	public float getCenterY(float row) {
		return (0.5f+row)*cellHeight;
	}

	public SpriteSheet getSpriteSheet(int color) {
		SpriteSheet s = pieceSheets.get(color);
		if( s == null ) {
			// Pieces use the smaller cell side. The sheet bitmap is scaled to 4 pieces wide by 3
			// tall and then split into frames.
			int pieceSize = Utilities.round(Math.min(cellWidth, cellHeight));
			Bitmap b = Utilities.getScaledBitmap(PieceConfig.sheets[color], 4*pieceSize,3*pieceSize);
			s = new SpriteSheet(b,3,4);
			pieceSheets.put(color,s);
		}
		return s;
	}

	protected void removePiece(int row, int column) {
		removeChild(pieces[row][column]);
		pieces[row][column] = null;
		board[row][column] = EMPTY_CELL;		
	}

	/**
	 * Counts the cells whose board value equals pieceId, scanning all 64 cells.
	 */
	protected int getPieceCount(int pieceId) {
		int count = 0;
		for( int row = 0; row < ROWS; row++ )
			for( int column = 0; column < COLUMNS; column++ )
				if (board[row][column] == pieceId)
					count++;
		return count;
	}
	
	public int getPieceCount() {
		return pieceCount;
	}
	
	/**
	 * Searches normal pieces, then seeds, then bonus pieces, and the first id match wins. AIR_ID
	 * falls back to a config created once. Any other unknown id returns null.
	 */
	public PieceConfig getPieceConfig(int pieceId) {
		int i;
		
		// Normal pieces
		for( i = 0; i < pieceConfigs.size(); i++)
			if(pieceConfigs.elementAt(i).id == pieceId)
				return pieceConfigs.elementAt(i);
		
		// Seeds
		for( i = 0; i < seedConfigs.size(); i++)
			if(seedConfigs.elementAt(i).id == pieceId)
				return seedConfigs.elementAt(i);

		// Special bonus pieces
		for( i = 0; i < bonusConfigs.size(); i++)
			if(bonusConfigs.elementAt(i).id == pieceId)
				return bonusConfigs.elementAt(i);

		// Create air configuration if needed
		if (pieceId == PieceConfig.AIR_ID)
		{
			if (airConfig == null)
				airConfig = new PieceConfig("coin");
			return airConfig;
		}
		return null;
	}

	public void enableHints()
	{
	}
	
	public void disableHints()
	{
	}
	public void enableAiPlayer(int[] aiSettings) {
		isAiAvailable = true;
		this.aiSettings = aiSettings;
	}
	
	public boolean hasAI() {
		return isAiAvailable;
	}

	public void lockBoard() {
		isLocked = true;
	}
	
	public boolean isHumanTurn() {
		return isHuman;
	}

	/**
	 * Prints only when DEBUG is set. Values 0 to 9 get an extra space so the columns line up.
	 */
	protected void printBoard(int[][] board)
	{
			if(DEBUG) {
				int p;
				String pad;
				System.out.println(" ");
				for( int row = 0; row < ROWS; row++ )	{
					for( int column = 0; column < COLUMNS; column++ )
						{
							p = board[row][column];
							pad = (p>=0 && p<=9) ? " " : "";
							System.out.print(pad + p + " ");
						}
					System.out.println();
				}
			}
	}
}
