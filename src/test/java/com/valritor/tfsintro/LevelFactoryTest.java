/*
 * Tests LevelFactory's static readers against the packaged data files and a level_data file
 * written before each test, together with how PieceConfig parses piece labels. The readers cover
 * path numbers, the saved level statuses and how they are rewritten, texts looked up by ID, and
 * the sections of a level: goals, blocked cells, help steps and board pieces. These tests also
 * bear out some numbers: how statuses are kept or replaced, the offset a locked piece adds to its
 * ID, and how the probability sum behaves when a level is reloaded.
 */
package com.valritor.tfsintro;

import static org.junit.Assert.*;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** LevelFactory's readers against the files under assets/data, and PieceConfig's tags. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LevelFactoryTest {
	/** Two good lines, two skipped, then a bad number that ends the reading. */
	static final String SAVED = "0,3\n1\n2,2,2\n4,5\nx,1\n3,2\n";

	@Before
	public void context() throws Exception {
		// Written before LevelFactory's static initialiser can run; it reads through
		// GameActivity.context, which is the application's context once the activity starts.
		Device.writeLevelData(SAVED);
		GameActivity.context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Turns each pair into "a,b" so that a Vector can be compared with List.of strings. Any
	 * elements after index 1 are ignored.
	 */
	static List<String> pairs(Vector<int[]> v) {
		return v.stream().map(e -> e[0] + "," + e[1]).collect(Collectors.toList());
	}

	@Test
	public void pathNumbersAndPieceTags() {
		// The number after "level_" is used, and a trailing "_b" is dropped, so level_3_b gives 3.
		// Text that is not a number throws NumberFormatException.
		assertEquals(12, LevelFactory.getNumberFromPath("data/configs/level_12.xml"));
		assertEquals(3, LevelFactory.getNumberFromPath("data/configs/level_3_b.xml"));
		try {
			LevelFactory.getNumberFromPath("data/configs/level_x.xml");
			fail();
		} catch (NumberFormatException expected) {
		}

		PieceConfig locked = new PieceConfig("oxygen_locked"), bubble = new PieceConfig("blue_bubble");
		assertTrue(locked.isLocked && !locked.hasBubble);
		// A locked piece's ID is its base ID plus LOCKED_PIECE, and getBaseId takes the offset off
		// again.
		assertEquals(PieceConfig.OXYGEN_ID + PieceConfig.LOCKED_PIECE, locked.id);
		assertEquals(PieceConfig.OXYGEN_ID, PieceConfig.getBaseId(locked.id));
		// Per-piece tables are looked up by base ID, so locked oxygen keeps the oxygen value of 4.
		assertEquals("tables use the base id", 4, locked.oxygen_value);
		assertTrue(bubble.hasBubble && !bubble.isLocked && bubble.canMirror);
		assertEquals(PieceConfig.getPieceId("blue"), bubble.id);
		PieceConfig tang = new PieceConfig("yellow_tang"), tangLocked = new PieceConfig("yellow_tang_locked");
		assertEquals(13, tang.id);
		assertFalse(tang.isLocked);
		// By the locked-ID rule above, 63 - 13 puts LOCKED_PIECE at 50.
		assertEquals(63, tangLocked.id);
		// The _locked suffix does not clear isStone.
		assertTrue(new PieceConfig("stone_locked").isStone);
	}

	@Test
	public void levelStatusFileIsReadThenRewrittenWithTheNewStatus() throws Exception {
		// Tracing SAVED: "0,3" is kept, "1" and "2,2,2" are skipped for the wrong field count,
		// "4,5" is kept, and "x,1" stops the reading, so "3,2" is never seen. That leaves 2
		// entries: 0→3 and 4→5.
		assertEquals(2, LevelFactory.levelStatus.size());
		assertEquals(3, (int) LevelFactory.levelStatus.get(0));
		assertEquals(5, (int) LevelFactory.levelStatus.get(4));
		assertTrue(LevelFactory.hasLevelHistory());

		// Loading level_1 makes levelId 1, so PLAYED is saved for level 1.
		LevelFactory.loadLevel("data/configs/level_1.xml");
		LevelFactory.updateLevelStatus(LevelFactory.PLAYED);
		LevelFactory.levelId = 0;
		// SILVER replaces level 0's 3 with 2, so a lower status still overwrites a higher one.
		LevelFactory.updateLevelStatus(LevelFactory.SILVER);
		Set<String> lines = new HashSet<>();
		BufferedReader r = new BufferedReader(new InputStreamReader(
				RuntimeEnvironment.getApplication().openFileInput("level_data")));
		for (String l; (l = r.readLine()) != null;) lines.add(l);
		r.close();
		// The file is rewritten from the whole map, so the unread "3,2" is gone. A set is used so
		// line order does not matter.
		assertEquals(Set.of("0,2", "1,1", "4,5"), lines);
	}

	@Test
	public void textsAreFoundByTheirExactId() {
		assertEquals("You found an old amphora!", LevelFactory.loadText("2101"));
		// An ID has to match exactly: "210", a prefix of 2101, finds nothing.
		assertNull(LevelFactory.loadText("210"));
		assertNull(LevelFactory.loadText("9999"));
		int[] ids = { 2101, 1030, 9999 };
		Hashtable<Integer, String> texts = LevelFactory.loadText(ids);
		// The array form leaves out IDs that are not found, so 9999 gives no entry and the size is
		// 2.
		assertEquals(2, texts.size());
		assertEquals("You ran out of air! Try again.", texts.get(1030));
		assertEquals("You found an old amphora!", texts.get(2101));
	}

	@Test
	public void levelSectionsGiveGoalsBlockedCellsHelpStepsAndPieces() {
		LevelFactory.loadLevel(0);
		assertEquals(List.of("1,10", "10,10"), pairs(LevelFactory.getCollectGoals(false)));
		// A missing section gives an empty Vector, not null.
		assertTrue("no CollectGoals section", LevelFactory.getCollectGoals(true).isEmpty());
		assertEquals(List.of("0,7", "7,7"), pairs(LevelFactory.getBlockedCells()));

		Vector<HelpConfig> help = LevelFactory.getHelpConfigs();
		assertEquals(3, help.size());
		HelpConfig none = help.get(0), board = help.get(1), panel = help.get(2);
		assertTrue(none.text.startsWith("Welcome, diver!"));
		assertEquals(HelpConfig.OBJECT_NONE, none.pointObject);
		assertEquals(HelpConfig.INPUT_NONE, none.allowedInput);
		assertEquals(1.0f, none.delay, 0);
		assertEquals(0.5f, none.positionY, 0);
		assertEquals(HelpConfig.OBJECT_BOARD, board.pointObject);
		assertEquals(HelpConfig.INPUT_OBJECT, board.allowedInput);
		assertEquals(2, board.objectRow);
		assertEquals(4, board.objectColumn);
		assertEquals(90, board.arrowAngle);
		assertEquals(0.75f, board.positionY, 0);
		assertEquals(HelpConfig.OBJECT_LEFT_PANEL, panel.pointObject);
		assertEquals(0.175f, panel.objectOffsetY, 0);
		assertEquals(180, panel.arrowAngle);
		assertTrue(panel.text.startsWith("Tap the top of your panel"));

		LevelFactory.loadLevel(1);
		assertTrue(LevelFactory.getBlockedCells().isEmpty());
		assertEquals(List.of("2,3", "8,2"), pairs(LevelFactory.getCollectGoals(false)));
		// Reading the pieces, reloading and reading them again shows that totalProb holds one
		// load's sum, 5.9, not twice that.
		LevelFactory.getBoardPieces();
		LevelFactory.loadLevel(1);
		Vector<PieceConfig> pieces = LevelFactory.getBoardPieces();
		assertEquals("the sum restarts with each level", 5.9f, LevelFactory.totalProb, 1e-4);
		// Indices 6 and 7 follow the order of the pieces in level 1's file.
		PieceConfig locked = pieces.get(6), bubble = pieces.get(7);
		assertEquals("blue_locked", locked.label);
		assertTrue(locked.isLocked);
		assertEquals(4, locked.maxCount);
		assertEquals("green_bubble", bubble.label);
		assertTrue(bubble.hasBubble);
		// The first piece's cap of 10000 stands against 4 for the locked blue.
		assertEquals(10000, pieces.get(0).maxCount);
	}
}
