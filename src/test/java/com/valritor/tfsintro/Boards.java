package com.valritor.tfsintro;

import java.lang.reflect.Field;

/**
 * Test access to a running GameScene's board and panels, and a way to lay pieces on the board.
 */
class Boards {
	static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static Match3Board board(Device device) {
		return (Match3Board) field(device.scene(), "board");
	}

	static ScorePanel panel(Device device, String name) {
		return (ScorePanel) field(device.scene(), name);
	}

	/** Screen x of a column's centre. */
	static float x(MatchBoard b, int column) {
		return b.getSceneX() - b.getWidth() / 2 + b.getCenterX(column);
	}

	static float y(MatchBoard b, int row) {
		return b.getSceneY() - b.getHeight() / 2 + b.getCenterY(row);
	}

	/** Puts the piece of a tag ("blue", "blue_locked", "green_bubble", "stone", ...) in a cell. */
	static void put(MatchBoard b, int row, int column, String tag) {
		PieceConfig pc = new PieceConfig(tag);
		if (b.board[row][column] >= 0) {
			b.removePiece(row, column);
			b.pieceCount--;
		}
		b.board[row][column] = pc.id;
		BoardPiece s = new BoardPiece(b, PieceConfig.getBaseId(pc.id));
		b.addChild(s);
		s.setCell(row, column);
		s.setPosition(b.getCenterX(column), b.getCenterY(row));
		if (pc.isLocked)
			s.addNet();
		if (pc.hasBubble)
			s.addBubble();
		b.pieceCount++;
	}

	private static final String LETTERS = "BRGYWKSOXLUP";
	private static final String[] TAGS = {"blue", "red", "green", "yellow", "brown", "star", "stone",
			"bottle_01", "explosion", "blue_locked", "green_bubble", "pearl"};

	/**
	 * Lays rows from the top one letter a cell: B blue, R red, G green, Y yellow, W brown, K star,
	 * S stone, O bottle, X explosion, L locked blue, U green with a bubble, P pearl; any other letter
	 * leaves the cell as it is.
	 */
	static void lay(MatchBoard b, String... rows) {
		for (int row = 0; row < rows.length; row++)
			for (int column = 0; column < rows[row].length(); column++) {
				int i = LETTERS.indexOf(rows[row].charAt(column));
				if (i >= 0)
					put(b, row, column, TAGS[i]);
			}
	}

	/** Runs the game until the board has no running move, at most 10 s. */
	static void settle(Device device, MatchBoard b) {
		device.run(300);
		for (int i = 0; i < 100 && b.registeredActions.size() > 0; i++)
			device.run(100);
	}

	/** Drags a swap that makes a line, as a player who sees one would, and lets the board settle. */
	static void move(Device device, Match3Board b) {
		int[] s = b.findSwap();
		device.drag(x(b, s[1]), y(b, s[0]), x(b, s[3]), y(b, s[2]));
		settle(device, b);
	}
}
