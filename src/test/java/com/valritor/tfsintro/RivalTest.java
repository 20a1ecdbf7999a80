/*
 * Plays level 3, chosen from the level screen, against its AI rival, with the random source seeded
 * so the same board comes up each run. After one human move the turn must pass to the rival, and
 * once the rival has moved its remaining goal counts must drop while the human's score stays the
 * same. The rival's counters are then pushed to one short of each goal, and the human keeps moving
 * until the rival's own moves fill them. The test expects the exit box, playerWon false, and level
 * 3 saved with status 4.
 */
package com.valritor.tfsintro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valritor.nuts.Utilities;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Level 3's rival takes its turns between the human's, and wins the level when it fills its goals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RivalTest {
	@Test
	public void theRivalMovesBetweenTheHumansMovesAndCanWin() throws Exception {
		// The seed has to be set before launch so that the first board is the same on every run.
		Utilities.random.setSeed(5);
		Device.writeLevelData("0,3\n1,3\n2,3\n");
		Device device = new Device().launch().runUntil(LevelScene.class, 9000);
		device.tap(400, 240).runUntil(GameScene.class, 3000).run(500);
		Match3Board b = Boards.board(device);
		ScorePanel rival = Boards.panel(device, "rightPanel");
		int green = PieceConfig.getPieceId("green");
		int yellow = PieceConfig.getPieceId("yellow");

		Boards.move(device, b);
		assertFalse(b.isHumanTurn());
		int rivalNeeds = rival.getRemainingCount(green) + rival.getRemainingCount(yellow);
		// Despite the name, this holds the human's score.
		int pieces = Boards.panel(device, "leftPanel").getScore();
		device.run(1200);
		Boards.settle(device, b);
		assertTrue(b.isHumanTurn());
		assertTrue(rival.getRemainingCount(green) + rival.getRemainingCount(yellow) < rivalNeeds);
		assertEquals("the rival's pieces score nothing for the human",
				pieces, Boards.panel(device, "leftPanel").getScore());

		// The rival has nearly filled its goals; the human moves until the rival wins.
		while (rival.getRemainingCount(green) > 1)
			rival.increasePieceCount(green);
		while (rival.getRemainingCount(yellow) > 1)
			rival.increasePieceCount(yellow);
		// At most 10 rounds are played, and the loop stops as soon as the rival's counters are
		// full.
		for (int i = 0; i < 10 && !rival.allCountersFull(); i++) {
			Boards.move(device, b);
			device.run(1200);
			Boards.settle(device, b);
		}
		assertTrue(rival.allCountersFull());
		device.run(500);
		assertTrue(Boards.field(device.scene(), "exitBox") != null);
		assertEquals(false, Boards.field(device.scene(), "playerWon"));
		BufferedReader data = new BufferedReader(new InputStreamReader(
				RuntimeEnvironment.getApplication().openFileInput("level_data")));
		String all = "";
		for (String line = data.readLine(); line != null; line = data.readLine())
			all += line + "\n";
		// The "\n" makes "3,4" match a whole line ending rather than a prefix such as "3,45".
		assertTrue(all, all.contains("3,4\n"));
	}
}
