package com.valritor.tfsintro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.valritor.nuts.Button;
import com.valritor.nuts.Node;
import com.valritor.nuts.Sprite;
import com.valritor.nuts.Utilities;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The level screen with levels 0 to 5 played: each level's icon and cup, the pulsing level 6, a
 * tap on it that hides the buttons one by one and opens its game; then
 * back to the level screen, back to SP2Scene, whose "Yes" opens the market link and exits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelSelectTest {
	@Test
	public void levelScreenAndSp2Yes() throws Exception {
		// Levels 0 to 5 played with statuses 3, 5, 4, 1, 3, 2; level 6 not.
		Device.writeLevelData("0,3\n1,5\n2,4\n3,1\n4,3\n5,2\n");
		Device device = new Device().launch().runUntil(LevelScene.class, 9000);
		LevelScene levels = (LevelScene) device.scene();
		Vector<?> buttons = (Vector<?>) Boards.field(levels, "buttons");
		int gold = R.drawable.level_icon_gold, plain = R.drawable.level_icon;
		int[] icons = {gold, plain, R.drawable.level_icon_silver, gold, plain, R.drawable.level_icon_unactive};
		int[] cups = {R.drawable.gold_time, R.drawable.silver_time, 0, 0, 0, 0};
		assertEquals(6, buttons.size());
		for (int i = 0; i < 6; i++) {
			Button b = (Button) buttons.get(i);
			assertTrue("icon " + i, b.getBitmap().sameAs(Utilities.getScaledBitmap(icons[i])));
			Vector<?> children = (Vector<?>) get(Node.class, b, "children");
			assertEquals("cup " + i, cups[i] == 0 ? 0 : 1, children.size());
			if (cups[i] != 0)
				assertTrue("cup " + i, ((Sprite) children.get(0)).getBitmap().sameAs(Utilities.getScaledBitmap(cups[i])));
			assertTrue("enabled " + i, b.isEnabled());
		}

		// Only level 6 (the first unplayed) pulses.
		float min = 255, max = 0;
		for (int t = 0; t < 12; t++) {
			device.run(100);
			float o = ((Button) buttons.get(5)).getOpacity();
			min = Math.min(min, o);
			max = Math.max(max, o);
			for (int i = 0; i < 5; i++)
				assertEquals(255, ((Button) buttons.get(i)).getOpacity(), 0);
		}
		assertTrue(min + " " + max, max - min > 100);

		// A tap on level 6 hides the buttons one by one from the last, then opens its game.
		device.down(712, 300).up(712, 300);
		int shown = 6, partial = 0;
		for (int t = 0; t < 100 && shown > 0; t++) {
			device.run(16);
			int n = 0;
			while (n < 6 && ((Node) buttons.get(n)).visible)
				n++;
			for (int i = n; i < 6; i++)
				assertFalse(((Node) buttons.get(i)).visible);
			assertTrue(n <= shown);
			if (n < shown && n > 0)
				partial++;
			shown = n;
		}
		assertTrue("hidden one by one", partial >= 3);
		device.runUntil(GameScene.class, 1000);
		assertTrue(device.scene() instanceof GameScene);
		assertEquals(6, LevelFactory.levelId);

		// Back leaves the game for the level screen; back there opens SP2Scene.
		device.back().runUntil(LevelScene.class, 3000).back();
		assertTrue(device.scene() instanceof SP2Scene);
		Button yes = ((Button[]) Boards.field(device.scene(), "promoButton"))[0];
		device.tap(yes.getX() + yes.getWidth() / 2, yes.getY() + yes.getHeight() / 2);
		assertTrue(device.exited);
		Intent market = device.startedIntent();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.valritor.sp2&referrer=utm_source%3Dsggapp%26utm_medium%3Dapp"
				+ "%26utm_campaign%3Dannabeldemo", market.getDataString());
	}

	static Object get(Class<?> c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
