package com.valritor.tfsintro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valritor.nuts.Button;
import com.valritor.nuts.Director;
import com.valritor.nuts.Utilities;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Level 1's four nets: moves charge them, a charged net tapped and then a board cell takes the
 * cells of its shape. The rival's net panel follows the rival's net count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class NetsTest {
	@Test
	public void aChargedRowNetTakesARow() throws Exception {
		Utilities.random.setSeed(3);
		Device.writeLevelData("0,3\n");
		Device device = new Device().launch().runUntil(LevelScene.class, 9000);
		LevelFactory.loadLevel(1);
		Director.replaceScene(new GameScene());
		device.run(500);
		Match3Board b = Boards.board(device);
		NetPanel nets = (NetPanel) Boards.field(device.scene(), "leftNetPanel");

		// Two moves charge a net; six make the row net (the third) ready.
		for (int i = 0; i < 6; i++)
			Boards.move(device, b);
		assertEquals(2, nets.getBestNet());

		Button rowNet = ((Button[]) Boards.field(nets, "buttons"))[2];
		device.tap(rowNet.getSceneX(), rowNet.getSceneY());
		assertEquals(GameScene.TOUCH_ROW, ((GameScene) device.scene()).touchMode);
		List<BoardPiece> row = new ArrayList<BoardPiece>(Arrays.asList(b.pieces[4]));
		int score = Boards.panel(device, "leftPanel").getScore();
		device.tap(Boards.x(b, 3), Boards.y(b, 4));
		Boards.settle(device, b);

		for (BoardPiece[] cells : b.pieces)
			for (BoardPiece piece : cells)
				assertFalse(row.contains(piece));
		assertTrue(Boards.panel(device, "leftPanel").getScore() > score);
		assertEquals(GameScene.TOUCH_NORMAL, ((GameScene) device.scene()).touchMode);
		assertEquals(-1, nets.getBestNet());
		assertTrue(Arrays.equals(new int[4], (int[]) Boards.field(nets, "buttonStatus")));

		// The rival's panel has the rival's own net count, also when the player has none. Level 3
		// is changed in memory, as no level's data has such counts.
		LevelFactory.loadLevel(3);
		Field f = LevelFactory.class.getDeclaredField("level");
		f.setAccessible(true);
		Document level = (Document) f.get(null);
		level.getDocumentElement().setAttribute("max_shoot_swaps", "0");
		((Element) level.getElementsByTagName("AiSettings").item(0)).setAttribute("max_shoot_swaps", "6");
		Director.replaceScene(new GameScene());
		assertNull(Boards.field(device.scene(), "leftNetPanel"));
		assertEquals(3, Boards.field(Boards.field(device.scene(), "rightNetPanel"), "buttonCount"));
	}
}
