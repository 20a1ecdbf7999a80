package com.valritor.tfsintro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valritor.nuts.Node;
import com.valritor.nuts.ProgressBar;
import com.valritor.nuts.Scene;
import com.valritor.nuts.Sprite;
import com.valritor.nuts.Utilities;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Level 2 from the level screen: its phrase comics (on the timer, on a touch, the item that moves
 * and changes, back to end them), then the memory game played to a win; back on the level screen,
 * back to SP2Scene, whose back exits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MemoryGameTest {
	@Test
	public void phraseComicsThenMemoryGame() throws Exception {
		Device.writeLevelData("0,3\n1,3\n");
		// A fixed deal (as Play does); it holds two pairs of air bubbles.
		Utilities.random.setSeed(1);
		Device device = new Device().launch().runUntil(LevelScene.class, 9000);
		device.tap(296, 300).runUntil(ComicScene.class, 1000);
		Scene comic = device.scene();
		assertEquals(2, Boards.field(comic, "comicsType"));

		// The first phrase after a second; a touch shows the next.
		waitFor(device, () -> phrase(comic) == 1, 2000);
		device.tap(400, 240);
		assertEquals(2, phrase(comic));
		// Its item (the amphora) moves, then changes to its final image (the bottle).
		Sprite item = (Sprite) Boards.field(comic, "lastItem");
		Sprite last = (Sprite) Boards.field(comic, "lastItemBg");
		float x = item.getX();
		device.run(4000);
		assertEquals(2, phrase(comic));
		assertTrue(item.getX() < x - 200);
		assertTrue(last.getOpacity() > 0 && item.getOpacity() < 255);
		// The third phrase follows on its timer; the final image stays.
		waitFor(device, () -> phrase(comic) == 3, 2000);
		device.run(800);
		assertFalse(comic.hasChild(item));
		assertTrue(comic.hasChild(last));
		assertEquals(255, last.getOpacity(), 0);
		// Back ends the comics; the memory game follows.
		device.back().runUntil(GameScene.class, 500);
		MatchBoard b = (MatchBoard) Boards.field(device.scene(), "board");
		assertTrue(b instanceof MemoryBoard);
		ScorePanel panel = Boards.panel(device, "leftPanel");
		ProgressBar air = (ProgressBar) Boards.field(Boards.field(panel, "oxygenCounter"), "oxygenBar");

		// The cards as a player remembers them: pairs of equal ids, the air bubbles last.
		List<int[]> pairs = new ArrayList<int[]>();
		for (int k = 0; k < 2; k++)
			for (int i = 0; i < 64; i++) {
				int id = b.board[i / 8][i % 8];
				if (id < 0 || (id == PieceConfig.OXYGEN_ID) != (k == 1) || taken(pairs, i))
					continue;
				for (int j = i + 1; j < 64; j++)
					if (b.board[j / 8][j % 8] == id && !taken(pairs, j)) {
						pairs.add(new int[] {i, j});
						break;
					}
			}
		assertEquals(30, pairs.size());
		assertEquals(PieceConfig.OXYGEN_ID, id(b, pairs.get(29)[0]));
		int[] p = pairs.remove(0);
		int[] q = null;
		for (int[] r : pairs)
			if (q == null && id(b, r[0]) != id(b, p[0]))
				q = r;

		// Two different cards open; the next tap turns them back and opens its own card.
		tap(device, b, p[0]);
		tap(device, b, q[0]);
		assertTrue(face(b, p[0]).visible && face(b, q[0]).visible);
		tap(device, b, p[1]);
		assertFalse(face(b, p[0]).visible || face(b, q[0]).visible);
		assertTrue(face(b, p[1]).visible);

		// Two taps on a pair open both and remove them after a second, for their score.
		int score = panel.getScore() + 2 * b.getPieceConfig(id(b, p[0])).score;
		tap(device, b, p[0]);
		assertTrue(face(b, p[0]).visible && face(b, p[1]).visible);
		device.run(1200);
		assertNull(face(b, p[0]));
		assertNull(face(b, p[1]));
		assertEquals(58, b.getPieceCount());
		assertEquals(score, panel.getScore());

		// All other pairs, the air bubbles last: they refill the air; the cleared board wins.
		float before = 0;
		for (int[] r : pairs) {
			if (id(b, r[0]) == PieceConfig.OXYGEN_ID && before == 0)
				before = air.getValue();
			tap(device, b, r[0]);
			tap(device, b, r[1]);
		}
		device.run(1300);
		assertEquals(0, b.getPieceCount());
		assertTrue(before + " " + air.getValue(), air.getValue() > before);
		MessageBox box = (MessageBox) Boards.field(device.scene(), "exitBox");
		assertNotNull(box);
		assertEquals(MessageBox.EXIT, box.id);
		assertTrue(levelData(device).contains("2,3"));
		assertEquals(panel.getScore(), device.activity.getPreferences(Context.MODE_PRIVATE).getInt("score", -1));

		// Its OK leads to the level screen; back opens SP2Scene, whose back exits.
		device.tap(400, 240 + 0.37f * 220).runUntil(LevelScene.class, 3000).back();
		assertTrue(device.scene() instanceof SP2Scene);
		device.back();
		assertTrue(device.exited);
		assertNull(device.startedIntent());
	}

	private static int phrase(Scene comic) {
		return (Integer) Boards.field(comic, "phraseIndex");
	}

	private static void waitFor(Device device, BooleanSupplier done, long ms) {
		for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end;)
			device.run(16);
		assertTrue(done.getAsBoolean());
	}

	private static boolean taken(List<int[]> pairs, int cell) {
		for (int[] r : pairs)
			if (r[0] == cell || r[1] == cell)
				return true;
		return false;
	}

	private static int id(MatchBoard b, int cell) {
		return b.board[cell / 8][cell % 8];
	}

	private static Node face(MatchBoard b, int cell) {
		return b.pieces[cell / 8][cell % 8];
	}

	private static void tap(Device device, MatchBoard b, int cell) {
		device.tap(Boards.x(b, cell % 8), Boards.y(b, cell / 8));
	}

	private static String levelData(Device device) throws Exception {
		BufferedReader r = new BufferedReader(new InputStreamReader(device.activity.openFileInput("level_data")));
		StringBuilder s = new StringBuilder();
		for (String line; (line = r.readLine()) != null;)
			s.append(line).append('\n');
		r.close();
		return s.toString();
	}
}
