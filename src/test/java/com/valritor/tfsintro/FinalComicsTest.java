package com.valritor.tfsintro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.valritor.nuts.Label;
import com.valritor.nuts.Node;
import com.valritor.nuts.Scene;
import com.valritor.nuts.Sprite;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The last level won: its end comics (phrases, then the popup of 1403 with fireworks), its end
 * image comic, then the promo screen, whose back returns to the level screen and whose "Get full
 * game" opens the market and exits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinalComicsTest {
	private static final Typeface FONT = Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC);

	/** Whether a node has a child drawn like the given label. */
	private static boolean shows(Node parent, Label expected) throws Exception {
		Field f = Node.class.getDeclaredField("children");
		f.setAccessible(true);
		for (Object child : (Vector<?>) f.get(parent))
			if (child instanceof Label && ((Sprite) child).getBitmap().sameAs(expected.getBitmap()))
				return true;
		return false;
	}

	private static Scene winLevel6(Device device) {
		device.tap(712, 300).runUntil(GameScene.class, 1000).run(300).altZero().run(1100);
		assertTrue(TutorialTest.shows(Boards.field(device.scene(), "exitBox"), 1034));
		return device.tap(400, 321).runUntil(ComicScene.class, 3000).scene();
	}

	@Test
	public void endComicsThenPromo() throws Exception {
		Device.writeLevelData("0,3\n1,3\n2,3\n3,5\n4,3\n5,3\n");
		Device device = new Device().launch().runUntil(LevelScene.class, 9000);

		// The win opens the end phrases (type 3): 2601, a tap, 2602, a tap, then the full-screen
		// phrase with the popup of 1403 and fireworks.
		Scene comic = winLevel6(device);
		assertEquals(3, Boards.field(comic, "comicsType"));
		device.run(1300);
		assertEquals(1, Boards.field(comic, "phraseIndex"));
		device.tap(400, 240).tap(400, 240).run(1200);
		assertEquals(3, Boards.field(comic, "phraseIndex"));
		assertTrue(shows(comic, new Label("You saved the reef!", FONT, 42, 0xFFFFFFFF, 0xFF000000)));
		Object[] fireworks = (Object[]) Boards.field(comic, "fwSystem");
		assertTrue(((Node) Boards.field(comic, "lastPhrase")).hasChild((Node) fireworks[0]));
		assertTrue((Boolean) Boards.field(fireworks[0], "emitting"));

		// A tap: the end image comic (type 1), its three images in turn; a tap when all show.
		device.tap(400, 240).run(200);
		assertNotSame(comic, device.scene());
		comic = device.scene();
		assertEquals(1, Boards.field(comic, "comicsType"));
		long end = System.currentTimeMillis() + 8000;
		while ((Integer) Boards.field(comic, "imageIndex") < 3 && System.currentTimeMillis() < end)
			device.run(100);
		device.tap(400, 240).runUntil(PromoScene.class, 1000);

		// The promo screen: the credits of promo.txt and "Get full game"; back to the level screen.
		Scene promo = device.scene();
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open("data/promo.txt");
		String credits = new String(in.readAllBytes(), StandardCharsets.UTF_16).replace("\r", "");
		credits = credits.endsWith("\n") ? credits : credits + "\n";
		assertTrue(shows(promo, new Label(credits, FONT, 20, Color.YELLOW, Color.BLACK, 720, Paint.Align.CENTER)));
		Sprite button = (Sprite) Boards.field(promo, "getFullGame");
		assertTrue(shows(button, new Label("Get full game", FONT, 20, Color.WHITE, Color.BLACK)));
		device.run(2000);
		device.back().runUntil(LevelScene.class, 1000);
		assertTrue(device.scene() instanceof LevelScene);

		// Again, skipping both comics with back: "Get full game" opens the market and exits.
		winLevel6(device);
		device.run(500).back().run(200).back().runUntil(PromoScene.class, 1000);
		promo = device.scene();
		button = (Sprite) Boards.field(promo, "getFullGame");
		assertFalse(device.exited);
		device.run(2000).tap(400, button.getY() + button.getHeight() / 2);
		assertTrue(device.exited);
		assertEquals("market://details?id=com.valritor.annabel", device.startedIntent().getDataString());
	}
}
