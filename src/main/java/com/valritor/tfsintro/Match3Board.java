package com.valritor.tfsintro;

import android.graphics.Bitmap;

import com.valritor.nuts.Action;
import com.valritor.nuts.ActionCallback;
import com.valritor.nuts.Node;
import com.valritor.nuts.SoundFactory;
import com.valritor.nuts.Sprite;
import com.valritor.nuts.Utilities;
import com.valritor.nuts.actions.MoveToAction;
import com.valritor.nuts.actions.TimerAction;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Match-three board: two neighbouring pieces are swapped, lines of three or more are removed,
 * pieces fall and new ones fill the board from above. Nets take a shape of cells at once, and a
 * rival (AI) takes its turns between the human's.
 */
public class Match3Board extends MatchBoard implements ActionCallback {

	private static final int NET_TIMER = 0;
	private static final int AI_TIMER = 1;
	private static final int HINT_DELAY = 5000;
	private static final int AI_DELAY = 1000;

	private Sprite selection;
	private HintArrows hint;
	private boolean hintsEnabled = true;
	private int idleTime = 0;

	// The swap waiting for the board to settle, {row1, column1, row2, column2}; null when none.
	private int[] pendingSwap;
	private boolean undoing = false;
	private boolean moveMade = false;
	private boolean isNetMove = false;
	private int moveLongest = 0;

	private Vector<PieceConfig> dueBonuses = new Vector<PieceConfig>();
	private int[] removedCount = new int[PieceConfig.sheets.length];
	// Falls of new pieces from above the board, with the column they wait above.
	private Hashtable<Action, Integer> entering = new Hashtable<Action, Integer>();

	public Match3Board(Bitmap cBitmap) {
		super(cBitmap);
		selection = new Sprite(Utilities.getScaledBitmap(R.drawable.sel, (int)cellWidth, (int)cellHeight));
		selection.visible = false;
		addChild(selection, 5);
		hint = new HintArrows();
		addChild(hint, 6);
	}

	public void resetLevel() {
		clearSelection();
		hideHint();
		pendingSwap = null;
		undoing = false;
		moveMade = false;
		moveLongest = 0;
		dueBonuses.clear();
		entering.clear();
		removedCount = new int[PieceConfig.sheets.length];
		for( int row = 0; row < ROWS; row++ )
			for( int column = 0; column < COLUMNS; column++ )
				matchBoard[row][column] = EMPTY_CELL;

		super.resetLevel();
	}

	protected void createBoardPiece(int row, int column, boolean initialSetup) {
		if( board[row][column] != EMPTY_CELL )
			return;

		PieceConfig pc = null;
		if (initialSetup) {
			for (int i = 0; i < seedConfigs.size() && pc == null; i++)
				if (seedConfigs.elementAt(i).seedRow == row && seedConfigs.elementAt(i).seedCol == column)
					pc = seedConfigs.elementAt(i);
		}
		else if (dueBonuses.size() > 0) {
			pc = dueBonuses.elementAt(0);
			dueBonuses.removeElementAt(0);
		}
		if (pc == null)
			pc = getRandomConfig(row, column, initialSetup);

		// board keeps the config id (locked ids carry the offset); the sprite is built from the base id.
		board[row][column] = pc.id;
		BoardPiece s = new BoardPiece(this, PieceConfig.getBaseId(pc.id));
		addChild(s);
		s.setCell(row, column);
		if (pc.isLocked)
			s.addNet();
		if (pc.hasBubble)
			s.addBubble();
		pieceCount++;

		if (initialSetup) {
			s.setPosition(getCenterX(column), getCenterY(row));
		}
		else {
			// New pieces wait above the column and fall into their cells together.
			stackCount[column]++;
			s.setPosition(getCenterX(column), getCenterY(-stackCount[column]));
			Action a = new MoveToAction(s.getX(), s.getY(), getCenterX(column), getCenterY(row),
					MOVE_RATE * (row + stackCount[column]), this);
			entering.put(a, column);
			registerAction(a);
			s.addAction(a);
		}
	}

	/**
	 * Picks a config by probability and moves on past configs at their maximum count; on the initial
	 * setup it also moves on past configs that would make a line.
	 */
	private PieceConfig getRandomConfig(int row, int column, boolean initialSetup) {
		float randNum = Utilities.random.nextFloat()*LevelFactory.totalProb;
		int initialConfig = 0;
		float stackProb = 0;
		for( int i = 0; i < pieceConfigs.size(); i++ ) {
			stackProb += pieceConfigs.elementAt(i).probability;
			if( stackProb >= randNum ) {
				initialConfig = i;
				break;
			}
		}

		int i = initialConfig;
		PieceConfig pc = pieceConfigs.elementAt(i);
		while( getPieceCount(pc.id) >= pc.maxCount || (initialSetup && makesLine(row, column, pc.id)) ) {
			i = Utilities.incWithWrap(i, 0, pieceConfigs.size()-1);
			if (i == initialConfig)
				break;
			pc = pieceConfigs.elementAt(i);
		}
		return pc;
	}

	private boolean makesLine(int row, int column, int id) {
		int old = board[row][column];
		board[row][column] = id;
		boolean line = lineLengthAt(row, column) >= 3;
		board[row][column] = old;
		return line;
	}

	/**
	 * The config of a board id: its own, else that of its base or locked form.
	 */
	private PieceConfig configOf(int id) {
		PieceConfig pc = getPieceConfig(id);
		if (pc == null)
			pc = getPieceConfig(PieceConfig.getBaseId(id));
		if (pc == null)
			pc = getPieceConfig(PieceConfig.getBaseId(id) + PieceConfig.LOCKED_PIECE);
		return pc;
	}

	// Stones, collect pieces, bonus pieces and explosions never form lines.
	private boolean canMatch(int row, int column) {
		if (!inBoard(row, column) || board[row][column] < 0)
			return false;
		PieceConfig pc = configOf(board[row][column]);
		return pc != null && !pc.isStone && !pc.isCollect && !pc.isBonus && !pc.isExplosion;
	}

	private boolean canSwap(int row, int column) {
		if (!inBoard(row, column) || board[row][column] < 0)
			return false;
		PieceConfig pc = configOf(board[row][column]);
		return pc != null && board[row][column] < PieceConfig.LOCKED_PIECE && !pc.isStone;
	}

	private boolean isExplosion(int row, int column) {
		if (board[row][column] < 0)
			return false;
		PieceConfig pc = configOf(board[row][column]);
		return pc != null && pc.isExplosion;
	}

	private boolean inBoard(int row, int column) {
		return row >= 0 && row < ROWS && column >= 0 && column < COLUMNS;
	}

	private boolean sameBase(int row, int column, int base) {
		return canMatch(row, column) && PieceConfig.getBaseId(board[row][column]) == base;
	}

	/**
	 * Length of the longer of the row and column runs through a cell.
	 */
	int lineLengthAt(int row, int column) {
		if (!canMatch(row, column))
			return 0;
		int base = PieceConfig.getBaseId(board[row][column]);
		int h = 1, v = 1;
		for (int c = column - 1; sameBase(row, c, base); c--) h++;
		for (int c = column + 1; sameBase(row, c, base); c++) h++;
		for (int r = row - 1; sameBase(r, column, base); r--) v++;
		for (int r = row + 1; sameBase(r, column, base); r++) v++;
		return Math.max(h, v);
	}

	/**
	 * Marks every cell in a line of three or more as MATCH; returns the longest line, 0 when none.
	 */
	int findLines() {
		int longest = 0;
		for( int row = 0; row < ROWS; row++ )
			for( int column = 0; column < COLUMNS; column++ )
			{
				if (!canMatch(row, column))
					continue;
				int base = PieceConfig.getBaseId(board[row][column]);
				// Runs are measured from their first cell only.
				if (!sameBase(row, column - 1, base)) {
					int n = 1;
					while (sameBase(row, column + n, base)) n++;
					if (n >= 3) {
						for (int i = 0; i < n; i++) matchBoard[row][column + i] = MATCH;
						longest = Math.max(longest, n);
					}
				}
				if (!sameBase(row - 1, column, base)) {
					int n = 1;
					while (sameBase(row + n, column, base)) n++;
					if (n >= 3) {
						for (int i = 0; i < n; i++) matchBoard[row + i][column] = MATCH;
						longest = Math.max(longest, n);
					}
				}
			}
		return longest;
	}

	/**
	 * A locked piece in a line loses its lock and stays; every other marked piece is removed.
	 */
	private void removeMatches() {
		for( int row = 0; row < ROWS; row++ )
			for( int column = 0; column < COLUMNS; column++ )
			{
				if (matchBoard[row][column] != MATCH)
					continue;
				matchBoard[row][column] = EMPTY_CELL;
				if (board[row][column] >= PieceConfig.LOCKED_PIECE) {
					pieces[row][column].removeNet();
					board[row][column] = PieceConfig.getBaseId(board[row][column]);
				}
				else if (board[row][column] >= 0) {
					removeBoardPiece(row, column);
				}
			}
	}

	/**
	 * Removes a piece as a line does: score, then its counter, its oxygen or a flicker, and the air
	 * of its bubble.
	 */
	private void removeBoardPiece(int row, int column) {
		BoardPiece s = pieces[row][column];
		PieceConfig pc = configOf(board[row][column]);
		int baseId = PieceConfig.getBaseId(board[row][column]);
		GameScene game = (GameScene)scene;

		pieces[row][column] = null;
		board[row][column] = EMPTY_CELL;
		pieceCount--;
		countRemoved(baseId);

		if (s.hasBubble()) {
			s.removeBubble();
			PieceConfig air = getPieceConfig(PieceConfig.AIR_ID);
			BoardPiece coin = new BoardPiece(this, air.id);
			addChild(coin);
			coin.setPosition(s.getX(), s.getY());
			removeChild(coin);
			game.addOxygen(air.oxygen_value, isHuman);
			game.sendToOxygenBar(coin, isHuman);
		}

		game.addToScore(pc.score, isHuman);
		if (game.addToPieceCounter(baseId, isHuman)) {
			removeChild(s);
			game.sendToScoreBoard(s, baseId, isHuman);
		}
		else if (pc.oxygen_value != 0) {
			removeChild(s);
			game.addOxygen(pc.oxygen_value, isHuman);
			game.sendToOxygenBar(s, isHuman);
		}
		else {
			s.addAction(new RandomOpacityAction(0, 255, 500));
		}
	}

	// A bonus becomes due each time collectQty pieces of its collectId have been removed.
	private void countRemoved(int baseId) {
		removedCount[baseId]++;
		for (int i = 0; i < bonusConfigs.size(); i++) {
			PieceConfig bonus = bonusConfigs.elementAt(i);
			if (bonus.collectId == baseId && bonus.collectQty > 0 && removedCount[baseId] % bonus.collectQty == 0)
				dueBonuses.addElement(bonus);
		}
	}

	/**
	 * Pieces fall into the empty cells below them, past blocked cells, and new pieces fill the
	 * column from above.
	 */
	private void collapse() {
		for( int column = 0; column < COLUMNS; column++ )
		{
			Vector<Integer> free = new Vector<Integer>();
			for( int row = ROWS - 1; row >= 0; row-- )
				if (board[row][column] != BLOCKED_CELL)
					free.addElement(row);

			int k = 0;
			for (int i = 0; i < free.size(); i++) {
				int row = free.elementAt(i);
				if (board[row][column] != EMPTY_CELL) {
					int to = free.elementAt(k++);
					if (to != row)
						movePiece(row, column, to);
				}
			}
			for (int i = k; i < free.size(); i++)
				createBoardPiece(free.elementAt(i), column, false);
		}
	}

	private void movePiece(int row, int column, int toRow) {
		BoardPiece s = pieces[row][column];
		board[toRow][column] = board[row][column];
		board[row][column] = EMPTY_CELL;
		pieces[row][column] = null;
		s.setCell(toRow, column);
		Action a = new MoveToAction(s.getX(), s.getY(), getCenterX(column), getCenterY(toRow),
				MOVE_RATE * Math.abs(toRow - row), this);
		registerAction(a);
		s.addAction(a);
	}

	/**
	 * A collect or bonus piece on the lowest free cell of its column is collected.
	 */
	private boolean collectAtBottom() {
		boolean collected = false;
		for( int column = 0; column < COLUMNS; column++ )
		{
			int row = ROWS - 1;
			while (row >= 0 && board[row][column] == BLOCKED_CELL)
				row--;
			if (row < 0 || board[row][column] < 0)
				continue;
			PieceConfig pc = configOf(board[row][column]);
			if (pc != null && (pc.isCollect || pc.isBonus)) {
				removeBoardPiece(row, column);
				collected = true;
			}
		}
		return collected;
	}

	private void swapPieces(int r1, int c1, int r2, int c2) {
		int id = board[r1][c1];
		board[r1][c1] = board[r2][c2];
		board[r2][c2] = id;
		BoardPiece s1 = pieces[r1][c1];
		BoardPiece s2 = pieces[r2][c2];
		s1.setCell(r2, c2);
		s2.setCell(r1, c1);
		Action a = new MoveToAction(s1.getX(), s1.getY(), getCenterX(c2), getCenterY(r2), MOVE_RATE, this);
		registerAction(a);
		s1.addAction(a);
		a = new MoveToAction(s2.getX(), s2.getY(), getCenterX(c1), getCenterY(r1), MOVE_RATE, this);
		registerAction(a);
		s2.addAction(a);
		SoundFactory.playSound(GameActivity.SOUND_MOVE);
	}

	private void swap(int r1, int c1, int r2, int c2) {
		clearSelection();
		pendingSwap = new int[] {r1, c1, r2, c2};
		swapPieces(r1, c1, r2, c2);
	}

	private static boolean isNeighbour(int r1, int c1, int r2, int c2) {
		return Math.abs(r1 - r2) + Math.abs(c1 - c2) == 1;
	}

	public boolean processedDownEventAt(float oX, float oY, int mode) {
		touched();
		if( super.processedDownEventAt(oX, oY, mode) == false )
			return false;
		int row = getTouchRow(oY);
		int column = getTouchColumn(oX);
		if (!inBoard(row, column) || board[row][column] == BLOCKED_CELL) {
			clearSelection();
			return false;
		}
		if (mode != GameScene.TOUCH_NORMAL) {
			fireNet(row, column, mode);
			return true;
		}
		if (!canSwap(row, column)) {
			clearSelection();
			return false;
		}
		if (selRow >= 0 && isNeighbour(selRow, selColumn, row, column)) {
			swap(selRow, selColumn, row, column);
			return true;
		}
		select(row, column);
		return true;
	}

	public boolean processedUpEventAt(float oX, float oY) {
		touched();
		if( super.processedUpEventAt(oX, oY) == false )
			return false;
		int row = getTouchRow(oY);
		int column = getTouchColumn(oX);
		if (selRow >= 0 && isNeighbour(selRow, selColumn, row, column) && canSwap(row, column)) {
			swap(selRow, selColumn, row, column);
			return true;
		}
		return false;
	}

	private void select(int row, int column) {
		selRow = row;
		selColumn = column;
		selection.setPosition(getCenterX(column), getCenterY(row));
		selection.visible = true;
	}

	private void clearSelection() {
		selRow = -1;
		selColumn = -1;
		if (selection != null)
			selection.visible = false;
	}

	/**
	 * Whether a net fired at a cell takes cell (r, c): the cell, three in its row, its whole row,
	 * or the 3x3 square around it.
	 */
	private static boolean inNet(int mode, int row, int column, int r, int c) {
		switch (mode) {
		case GameScene.TOUCH_ONE:
			return r == row && c == column;
		case GameScene.TOUCH_THREE:
			return r == row && Math.abs(c - column) <= 1;
		case GameScene.TOUCH_ROW:
			return r == row;
		case GameScene.TOUCH_SQUARE:
			return Math.abs(r - row) <= 1 && Math.abs(c - column) <= 1;
		}
		return false;
	}

	private void fireNet(int row, int column, int mode) {
		for( int r = 0; r < ROWS; r++ )
			for( int c = 0; c < COLUMNS; c++ )
				if (inNet(mode, row, column, r, c))
					matchBoard[r][c] = NET_PICK;
		clearSelection();
		((GameScene)scene).sendNetTo(getCenterX(column), getCenterY(row), isHuman);
		SoundFactory.playSound(GameActivity.SOUND_SHOOT);
		// The cells are emptied when the net arrives.
		Action a = new TimerAction(GameScene.NET_MOVE_TIME, NET_TIMER, this);
		registerAction(a);
		addAction(a);
	}

	private void removeNetCells() {
		for( int row = 0; row < ROWS; row++ )
			for( int column = 0; column < COLUMNS; column++ )
			{
				if (matchBoard[row][column] != NET_PICK)
					continue;
				matchBoard[row][column] = EMPTY_CELL;
				if (board[row][column] >= 0)
					removeBoardPiece(row, column);
			}
		((GameScene)scene).resetTouchMode(isHuman);
		moveMade = true;
		isNetMove = true;
		collapse();
	}

	public void onActionComplete(Action action, Node node) {
		super.onActionComplete(action, node);
		Integer column = entering.remove(action);
		if (column != null)
			stackCount[column]--;

		if (action instanceof TimerAction) {
			if (((TimerAction)action).getId() == AI_TIMER) {
				playAiTurn();
				return;
			}
			removeNetCells();
		}
		if (registeredActions.size() == 0)
			boardSettled();
	}

	/**
	 * Runs whenever the last registered action ends: checks the swap, removes lines and collected
	 * pieces until none is left, then ends the move.
	 */
	private void boardSettled() {
		if (pendingSwap != null) {
			int[] s = pendingSwap;
			pendingSwap = null;
			int longest = findLines();
			boolean exploded = explode(s[0], s[1]) | explode(s[2], s[3]);
			if (longest == 0 && !exploded) {
				// No line: the swap is undone and is no move.
				undoing = true;
				swapPieces(s[0], s[1], s[2], s[3]);
				return;
			}
			moveMade = true;
			isNetMove = false;
			moveLongest = Math.max(longest, exploded ? 3 : 0);
			removeMatches();
			collapse();
			return;
		}
		if (undoing) {
			undoing = false;
			return;
		}

		int longest = findLines();
		if (longest > 0) {
			moveLongest = Math.max(moveLongest, longest);
			removeMatches();
			collapse();
			return;
		}
		if (collectAtBottom()) {
			collapse();
			return;
		}

		// The move ends here; a board where no swap makes a line is refilled first.
		boolean moved = moveMade;
		int longestLine = moveLongest;
		moveMade = false;
		moveLongest = 0;
		if (!hasPossibleMove())
			resetLevel();
		if (moved) {
			if (!isNetMove) {
				if (longestLine >= 6)
					SoundFactory.playSound(GameActivity.SOUND_KILL_SIX);
				else if (longestLine == 5)
					SoundFactory.playSound(GameActivity.SOUND_KILL_FIVE);
				else if (longestLine == 4)
					SoundFactory.playSound(GameActivity.SOUND_KILL_FOUR);
				else
					SoundFactory.playSound(GameActivity.SOUND_KILL_ANY);
				((GameScene)scene).chargeNets(isHuman);
			}
			endTurn();
		}
	}

	// An explosion that was swapped marks itself and the 3x3 square around it.
	private boolean explode(int row, int column) {
		if (!isExplosion(row, column))
			return false;
		for (int r = row - 1; r <= row + 1; r++)
			for (int c = column - 1; c <= column + 1; c++)
				if (inBoard(r, c) && board[r][c] >= 0)
					matchBoard[r][c] = MATCH;
		return true;
	}

	/**
	 * A swap {row1, column1, row2, column2} that makes a line, the first found; null when none.
	 */
	int[] findSwap() {
		Vector<int[]> swaps = getLineSwaps();
		return swaps.size() > 0 ? swaps.elementAt(0) : null;
	}

	private boolean hasPossibleMove() {
		return findSwap() != null;
	}

	/**
	 * Every swap of two neighbours that makes a line or sets off an explosion.
	 */
	private Vector<int[]> getLineSwaps() {
		Vector<int[]> swaps = new Vector<int[]>();
		for( int row = 0; row < ROWS; row++ )
			for( int column = 0; column < COLUMNS; column++ )
			{
				if (!canSwap(row, column))
					continue;
				if (canSwap(row, column + 1) && swapMakesLine(row, column, row, column + 1))
					swaps.addElement(new int[] {row, column, row, column + 1});
				if (canSwap(row + 1, column) && swapMakesLine(row, column, row + 1, column))
					swaps.addElement(new int[] {row, column, row + 1, column});
			}
		return swaps;
	}

	private boolean swapMakesLine(int r1, int c1, int r2, int c2) {
		if (isExplosion(r1, c1) || isExplosion(r2, c2))
			return true;
		exchange(r1, c1, r2, c2);
		boolean line = lineLengthAt(r1, c1) >= 3 || lineLengthAt(r2, c2) >= 3;
		exchange(r1, c1, r2, c2);
		return line;
	}

	private void exchange(int r1, int c1, int r2, int c2) {
		int id = board[r1][c1];
		board[r1][c1] = board[r2][c2];
		board[r2][c2] = id;
	}

	//
	// Turns and the rival
	//

	private void endTurn() {
		if (isAiAvailable && !isLocked) {
			isHuman = !isHuman;
			((GameScene)scene).switchActivePlayer();
			if (!isHuman)
				addAction(new TimerAction(AI_DELAY, AI_TIMER, this));
		}
	}

	private void playAiTurn() {
		if (isHuman || isLocked)
			return;
		GameScene game = (GameScene)scene;
		int net = game.getBestAiNet();
		if (net != -1) {
			int[] cell = bestNetCell(net);
			fireNet(cell[0], cell[1], net);
			return;
		}

		Vector<int[]> swaps = getLineSwaps();
		if (swaps.size() == 0) {
			endTurn();
			return;
		}
		int[] best = null;
		int bestWeight = -1;
		for (int i = 0; i < swaps.size(); i++) {
			int[] s = swaps.elementAt(i);
			exchange(s[0], s[1], s[2], s[3]);
			int length = Math.max(lineLengthAt(s[0], s[1]), lineLengthAt(s[2], s[3]));
			int weight = lineWeight(s[0], s[1]) + lineWeight(s[2], s[3]);
			exchange(s[0], s[1], s[2], s[3]);
			// A swap is noticed with a chance of see_coeff percent, see_four_coeff for four or more.
			int chance = length >= 4 ? aiSettings[0] : aiSettings[1];
			if (Utilities.random.nextInt(100) < chance && weight > bestWeight) {
				best = s;
				bestWeight = weight;
			}
		}
		if (best == null)
			best = swaps.elementAt(Utilities.random.nextInt(swaps.size()));
		swap(best[0], best[1], best[2], best[3]);
	}

	// A piece the rival still needs counts three, any other one.
	private int pieceWeight(int row, int column) {
		if (!inBoard(row, column) || board[row][column] < 0)
			return 0;
		int baseId = PieceConfig.getBaseId(board[row][column]);
		return ((GameScene)scene).getRemainingPieceCount(baseId) > 0 ? 3 : 1;
	}

	/**
	 * Weight of the pieces in the lines through a cell.
	 */
	private int lineWeight(int row, int column) {
		if (!canMatch(row, column))
			return 0;
		int base = PieceConfig.getBaseId(board[row][column]);
		int weight = 0;
		int from = column, to = column;
		while (sameBase(row, from - 1, base)) from--;
		while (sameBase(row, to + 1, base)) to++;
		if (to - from >= 2)
			for (int c = from; c <= to; c++) weight += pieceWeight(row, c);
		from = row;
		to = row;
		while (sameBase(from - 1, column, base)) from--;
		while (sameBase(to + 1, column, base)) to++;
		if (to - from >= 2)
			for (int r = from; r <= to; r++) weight += pieceWeight(r, column);
		return weight;
	}

	// The cell where the net takes the most pieces the rival still needs, then the most pieces.
	private int[] bestNetCell(int mode) {
		int[] best = new int[] {0, 0};
		int bestWeight = -1;
		for( int row = 0; row < ROWS; row++ )
			for( int column = 0; column < COLUMNS; column++ )
			{
				int needed = 0, taken = 0;
				for (int r = row - 1; r <= row + 1; r++)
					for (int c = 0; c < COLUMNS; c++)
					{
						int weight = inNet(mode, row, column, r, c) ? pieceWeight(r, c) : 0;
						if (weight > 0)
							taken++;
						if (weight == 3)
							needed++;
					}
				int weight = needed * ROWS * COLUMNS + taken;
				if (weight > bestWeight) {
					best = new int[] {row, column};
					bestWeight = weight;
				}
			}
		return best;
	}

	//
	// Hints
	//

	public void enableHints() {
		hintsEnabled = true;
		idleTime = 0;
	}

	public void disableHints() {
		hintsEnabled = false;
		hideHint();
	}

	private void touched() {
		idleTime = 0;
		hideHint();
	}

	private void hideHint() {
		if (hint != null && hint.visible)
			hint.hide();
	}

	public void step(int timeElapsed) {
		super.step(timeElapsed);
		if (hintsEnabled && isHuman && !isLocked && registeredActions.size() == 0 && !hint.visible) {
			idleTime += timeElapsed;
			if (idleTime >= HINT_DELAY)
				showHint();
		}
	}

	private void showHint() {
		int[] s = findSwap();
		if (s == null)
			return;
		if (s[0] == s[2]) {
			hint.setHorizontal();
			hint.setPosition(Math.max(s[1], s[3]) * cellWidth, getCenterY(s[0]));
		}
		else {
			hint.setVertical();
			hint.setPosition(getCenterX(s[1]), Math.max(s[0], s[2]) * cellHeight);
		}
		hint.show();
	}
}
