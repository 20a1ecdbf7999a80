package com.valritor.tfsintro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.valritor.nuts.Button;
import com.valritor.nuts.Node;
import com.valritor.nuts.ProgressBar;
import com.valritor.nuts.Scene;
import com.valritor.nuts.Sprite;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A first start on level 0: its help steps, the pause (fish view) its last step opens, running out
 * of air and the replay, then a win by Alt+0, after which the level screen opens level 1 alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialTest {
	private GameScene scene;

	private Object get(String name) {
		return Boards.field(scene, name);
	}

	/** Whether a message box shows the text of an id of gameTexts.txt. */
	static boolean shows(Object box, int textId) {
		Sprite shown = (Sprite) Boards.field(box, "textLabel");
		Sprite expected = (Sprite) Boards.field(new MessageBox(LevelFactory.loadText("" + textId), MessageBox.HELP), "textLabel");
		return shown.getBitmap().sameAs(expected.getBitmap());
	}

	@Test
	public void helpPauseReplayAndWin() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("GameActivity", Context.MODE_PRIVATE);
		prefs.edit().putInt("score", 120).commit();
		Device device = new Device().launch().runUntil(GameScene.class, 10000);
		scene = (GameScene) device.scene();
		Match3Board b = Boards.board(device);
		ScorePanel panel = Boards.panel(device, "leftPanel");
		Node hint = (Node) Boards.field(b, "hint");
		Node selection = (Node) Boards.field(b, "selection");
		float cell = b.getWidth() / 8;

		// Step 1 after its 1 s delay: the box at the centre, no arrow; a board touch is ignored,
		// and no hint shows however long the player reads.
		device.run(1300);
		MessageBox box = (MessageBox) get("helpBox");
		assertTrue(box.visible && shows(box, 2001));
		assertEquals(240, box.getY(), 1);
		assertNull(get("helpArrow"));
		device.tap(Boards.x(b, 4), Boards.y(b, 2)).run(4500);
		assertEquals(0, get("helpIndex"));
		assertFalse(selection.visible || hint.visible || (Boolean) Boards.field(b, "hintsEnabled"));
		device.tap(400, 321);
		assertEquals(1, get("helpIndex"));
		assertFalse(box.visible);

		// Step 2 after 0.5 s: the arrow over cell (2,4); another cell, the box's OK spot and the
		// panel's button are ignored; the cell moves on.
		device.run(600);
		assertTrue(box.visible && shows(box, 2002));
		Node arrow = (Node) get("helpArrow");
		// (the arrow swings along its direction by up to its width)
		assertEquals(Boards.x(b, 4), arrow.getX(), 1);
		assertEquals(Boards.y(b, 2) - cell / 2, arrow.getY(), arrow.getWidth());
		device.tap(Boards.x(b, 4), Boards.y(b, 3)).tap(400, 360 + 81).tap(80, 60);
		assertEquals(1, get("helpIndex"));
		assertFalse(selection.visible || (Boolean) get("gameIsPaused"));
		device.tap(Boards.x(b, 4), Boards.y(b, 2));
		assertEquals(2, get("helpIndex"));
		assertTrue(selection.visible);

		// Step 3: the arrow at the panel's button; a board touch is ignored; hints still off.
		device.run(600);
		assertTrue(box.visible && shows(box, 2003));
		arrow = (Node) get("helpArrow");
		assertEquals(panel.getSceneX() + panel.getWidth() / 2, arrow.getX(), arrow.getWidth());
		assertEquals(panel.getHeight() * 0.175f, arrow.getY(), 1);
		device.tap(Boards.x(b, 6), Boards.y(b, 6));
		assertEquals(2, get("helpIndex"));
		assertFalse((Boolean) Boards.field(b, "hintsEnabled"));

		// Its tap on the panel's button ends the help, turns hints on and pauses: the board and
		// panel slide out, then the fish view shows.
		device.tap(80, 60);
		assertEquals(3, get("helpIndex"));
		assertNull(get("helpBox"));
		assertTrue((Boolean) Boards.field(b, "hintsEnabled"));
		device.run(250);
		assertTrue(b.getY() < 230 && panel.getX() < 75);
		device.run(1400);
		assertFalse(b.visible || panel.visible);
		FishSystem fish = (FishSystem) get("fishSystem");
		assertSame(get("bg"), fish.getParent());
		device.run(1500);
		Vector<?> school = (Vector<?>) Boards.field(fish, "scool");
		assertFalse(school.isEmpty());
		Node first = (Node) school.get(0);
		float x = first.getX();
		device.run(300);
		assertTrue(first.getX() != x);

		// A held touch blows bubbles and shows the "press BACK" message until it is let go.
		Object bubbles = Boards.field(fish, "bubbleSystem");
		device.down(400, 240).run(400);
		assertTrue((Boolean) Boards.field(bubbles, "emitting"));
		assertNotNull(Boards.field(fish, "message"));
		device.up(400, 240).run(50);
		assertFalse((Boolean) Boards.field(bubbles, "emitting"));
		assertEquals(0, Boards.field(panel, "time"));

		// Back slides the game in; the fish view goes and the clock runs on.
		device.back();
		assertTrue(b.visible && panel.visible);
		device.run(1600);
		assertEquals(240, b.getY(), 0.5);
		assertEquals(80, panel.getX(), 0.5);
		assertNull(get("fishSystem"));
		device.run(1400);
		assertTrue((Integer) Boards.field(panel, "time") > 0);

		// Out of air (it takes 200 s at the data's drain; the bar is set low as after a long
		// wait): the replay box; its OK resets the board, clock and air.
		ProgressBar air = (ProgressBar) Boards.field(Boards.field(panel, "oxygenCounter"), "oxygenBar");
		int[][] before = new int[8][];
		for (int row = 0; row < 8; row++)
			before[row] = b.board[row].clone();
		air.setValue(0.2f);
		device.run(1200);
		MessageBox exit = (MessageBox) get("exitBox");
		assertEquals(MessageBox.REPLAY, exit.id);
		assertTrue(shows(exit, 1030));
		device.tap(400, 321).run(200);
		assertNull(get("exitBox"));
		assertEquals(100, air.getValue(), 0.01);
		assertEquals(0, Boards.field(panel, "time"));
		assertFalse(Arrays.deepEquals(before, b.board));
		device.run(1100);
		assertTrue((Integer) Boards.field(panel, "time") > 0);

		// Hints are on: the player follows one and the score grows.
		long end = System.currentTimeMillis() + 6000;
		while (!hint.visible && System.currentTimeMillis() < end)
			device.run(100);
		assertTrue(hint.visible);
		float hx = hint.getSceneX(), hy = hint.getSceneY(), d = cell / 2;
		if ((Boolean) Boards.field(hint, "isVertical"))
			device.drag(hx, hy - d, hx, hy + d);
		else
			device.drag(hx - d, hy, hx + d, hy);
		device.run(3000);
		assertTrue(panel.getScore() > 120);

		// Alt+0 wins on the next tick: gold within 90 s, status 3 saved, the score kept; OK leads
		// to the level screen.
		device.altZero().run(1100);
		exit = (MessageBox) get("exitBox");
		assertEquals(MessageBox.EXIT, exit.id);
		assertTrue(shows(exit, 1034));
		InputStream in = RuntimeEnvironment.getApplication().openFileInput("level_data");
		assertEquals("0,3", new String(in.readAllBytes()).trim());
		assertEquals(panel.getScore(), prefs.getInt("score", 0));
		device.tap(400, 321).runUntil(LevelScene.class, 3000);
		assertTrue(device.scene() instanceof LevelScene);

		// There level 1 is the open one; level 2 is disabled and a tap on it does nothing.
		Scene levels = device.scene();
		Button level2 = (Button) ((Vector<?>) Boards.field(levels, "buttons")).get(1);
		assertFalse(level2.isEnabled());
		assertEquals(127, level2.getOpacity(), 0);
		device.tap(296, 300).run(300);
		assertSame(levels, device.scene());
	}
}
