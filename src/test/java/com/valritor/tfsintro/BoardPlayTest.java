package com.valritor.tfsintro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The first-run level played as a player would: through its help, then a drag that makes a line
 * and one that does not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BoardPlayTest {
	@Test
	public void aDragMakesALineAndANonLineSwapIsUndone() {
		Device device = new Device().launch().runUntil(GameScene.class, 10000).run(1500);
		Match3Board b = Boards.board(device);
		// The help: its OK, the pointed cell, the panel's button (which pauses), back to the game.
		device.tap(400, 321).run(1000);
		device.tap(Boards.x(b, 4), Boards.y(b, 2)).run(1000);
		device.tap(80, 60).run(2000).back().run(2000);

		// Four colours in a pattern with no line; a blue at (6,1) and (5,2) makes one swap a line.
		String[] tags = {"blue", "red", "green", "yellow"};
		for (int row = 0; row < 8; row++)
			for (int column = 0; column < 8; column++)
				if (b.board[row][column] != MatchBoard.BLOCKED_CELL)
					Boards.put(b, row, column, tags[(column + 2 * row) % 4]);
		Boards.put(b, 6, 1, "blue");
		ScorePanel panel = Boards.panel(device, "leftPanel");
		int blue = PieceConfig.getPieceId("blue");
		int score = panel.getScore();

		device.drag(Boards.x(b, 2), Boards.y(b, 5), Boards.x(b, 2), Boards.y(b, 6)).run(3000);
		assertTrue(panel.getScore() > score);
		assertTrue(panel.getRemainingCount(blue) <= 7);
		assertEquals(62, b.getPieceCount());
		for (int row = 0; row < 8; row++)
			for (int column = 0; column < 8; column++)
				assertNotEquals(MatchBoard.EMPTY_CELL, b.board[row][column]);

		// A swap of two neighbours that makes no line is undone.
		int[] s = noLineSwap(b);
		int first = b.board[s[0]][s[1]];
		int second = b.board[s[0]][s[1] + 1];
		score = panel.getScore();
		device.drag(Boards.x(b, s[1]), Boards.y(b, s[0]), Boards.x(b, s[1] + 1), Boards.y(b, s[0])).run(1500);
		assertEquals(first, b.board[s[0]][s[1]]);
		assertEquals(second, b.board[s[0]][s[1] + 1]);
		assertEquals(score, panel.getScore());
	}

	private static int[] noLineSwap(Match3Board b) {
		for (int row = 0; row < 8; row++)
			for (int column = 0; column < 7; column++) {
				int first = b.board[row][column];
				int second = b.board[row][column + 1];
				if (first < 0 || second < 0 || first == second)
					continue;
				b.board[row][column] = second;
				b.board[row][column + 1] = first;
				boolean line = b.lineLengthAt(row, column) >= 3 || b.lineLengthAt(row, column + 1) >= 3;
				b.board[row][column] = first;
				b.board[row][column + 1] = second;
				if (!line)
					return new int[] {row, column};
			}
		throw new AssertionError("no swap without a line");
	}
}
