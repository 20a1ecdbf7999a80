package com.valritor.tfsintro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valritor.nuts.Director;
import com.valritor.nuts.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The board's rules on level 1 (locked, bubble, stone, explosion, bottles and a pearl bonus). New
 * pieces are stones here, which make no lines, so that each case ends where its layout leads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BoardRulesTest {
	private Device device;
	private Match3Board b;

	/**
	 * A board where no line stands and only one swap, at its bottom right, makes one; the rows
	 * given are laid over it.
	 */
	private void lay(String... rows) {
		String[] pattern = new String[8];
		for (int row = 0; row < 8; row++)
			pattern[row] = (row % 2 == 0 ? "BRGYBRGY" : "GYBRGYBR");
		pattern[6] = "BRGYBRRY";
		Boards.lay(b, pattern);
		Boards.lay(b, rows);
	}

	private int count(String tag) {
		return b.getPieceCount(new PieceConfig(tag).id);
	}

	private void swap(int r1, int c1, int r2, int c2) {
		device.drag(Boards.x(b, c1), Boards.y(b, r1), Boards.x(b, c2), Boards.y(b, r2)).run(3000);
	}

	@Test
	public void rules() throws Exception {
		Device.writeLevelData("0,3\n");
		device = new Device().launch().runUntil(LevelScene.class, 9000);
		LevelFactory.loadLevel(1);
		Director.replaceScene(new GameScene());
		device.run(500);
		b = Boards.board(device);
		for (PieceConfig pc : b.pieceConfigs) {
			pc.probability = pc.isStone ? 1 : 0;
			pc.maxCount = 100;
		}
		LevelFactory.totalProb = 1;
		ScorePanel panel = Boards.panel(device, "leftPanel");

		// Lines of 3, 4 and 5, across each other; stones, bottles and explosions make none.
		lay("BBBBWYGK",
			"RGKWGYKW",
			"RWGKWYGK",
			"RGKWGYKW",
			"KWGYYYGK",
			"SSSXXXWG",
			"OOOKWGKW",
			"GKWGKWGK");
		assertEquals(5, b.findLines());
		for (int[] cell : new int[][] {{0, 3}, {3, 0}, {2, 5}, {4, 3}})
			assertEquals(MatchBoard.MATCH, b.matchBoard[cell[0]][cell[1]]);
		for (int[] cell : new int[][] {{5, 0}, {5, 4}, {6, 1}, {1, 1}})
			assertNotEquals(MatchBoard.MATCH, b.matchBoard[cell[0]][cell[1]]);
		b.matchBoard = new int[8][8];

		// A locked piece in a line loses its lock and stays; locked pieces and stones do not swap.
		lay("LBGRGYKW");
		BoardPiece locked = b.pieces[0][0];
		swap(1, 2, 0, 2);
		assertSame(locked, b.pieces[0][0]);
		assertEquals(PieceConfig.getPieceId("blue"), b.board[0][0]);
		lay("LS");
		assertFalse(b.processedDownEventAt(Boards.x(b, 0), Boards.y(b, 0), GameScene.TOUCH_NORMAL));
		assertFalse(b.processedDownEventAt(Boards.x(b, 1), Boards.y(b, 0), GameScene.TOUCH_NORMAL));

		// A bottle that falls onto the lowest cell is collected; a fall that makes a line removes it.
		lay("", "", "", "", "", "",
			"ORYG",
			"YYRRK");
		int bottles = panel.getRemainingCount(PieceConfig.getPieceId("bottle_01"));
		int reds = count("red");
		swap(6, 2, 7, 2);
		assertEquals(bottles - 1, panel.getRemainingCount(PieceConfig.getPieceId("bottle_01")));
		assertEquals(0, count("bottle_01"));
		assertEquals(reds - 3, count("red"));

		// Twelve reds removed make a pearl due: it comes with the next new pieces.
		lay("GRRRRY", "YRRRRG", "GRRRRY");
		swap(0, 1, 0, 2);
		assertEquals(1, count("pearl"));

		// A swapped explosion takes the 3x3 square around its new cell.
		lay("", "", "GKBK", "BXYG", "YKGK");
		swap(3, 1, 3, 2);
		assertEquals(0, count("star"));
		assertEquals(0, count("explosion"));

		// A piece with a bubble releases the coin's air.
		panel.deactivate();
		ProgressBar oxygen = (ProgressBar) Boards.field(Boards.field(panel, "oxygenCounter"), "oxygenBar");
		oxygen.setValue(50);
		lay("UGYG", "..G");
		swap(1, 2, 0, 2);
		assertEquals(52, oxygen.getValue(), 0.01);

		// Hints: after 5 s without a touch an arrow shows a swap that makes a line; a touch hides it.
		lay("GRGG");
		b.enableHints();
		device.run(5500);
		HintArrows hint = (HintArrows) Boards.field(b, "hint");
		assertTrue(hint.visible);
		assertEquals(b.cellWidth, hint.getX(), 0.5);
		device.tap(Boards.x(b, 7), Boards.y(b, 7));
		assertFalse(hint.visible);
		b.disableHints();
		device.run(5500);
		assertFalse(hint.visible);

		// A board where no swap makes a line is refilled.
		lay("RRGR", "", "", "", "", "", "......G");
		swap(0, 2, 0, 3);
		assertEquals(61, count("stone"));
		assertNull(b.findSwap());
	}
}
