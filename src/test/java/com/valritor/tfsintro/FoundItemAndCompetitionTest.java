package com.valritor.tfsintro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.valritor.nuts.ProgressBar;
import com.valritor.nuts.Sprite;
import com.valritor.nuts.Utilities;

import java.io.InputStream;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * From the level screen: level 1 won shows its found item and changes its background; level 3 won
 * leads to its second round (level_3_b), and a lost competition opens level 4 with its
 * lost-competition phrases.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FoundItemAndCompetitionTest {
	private static String levelData() throws Exception {
		InputStream in = RuntimeEnvironment.getApplication().openFileInput("level_data");
		return new String(in.readAllBytes());
	}

	private static void assertColour(int r, int g, int b, int pixel) {
		assertEquals(Color.rgb(r, g, b), pixel | 0xFF000000);
	}

	@Test
	public void foundItemThenACompetition() throws Exception {
		Device.writeLevelData("0,3\n1,1\n2,3\n");
		Device device = new Device().launch().runUntil(LevelScene.class, 9000);

		// Level 1: its two image comics (skipped with back), then the game on fish_store_01.
		device.tap(192, 240).runUntil(ComicScene.class, 1000).back().run(300);
		assertTrue(device.scene() instanceof ComicScene);
		device.back().runUntil(GameScene.class, 1000).run(300);
		Object game = device.scene();
		assertColour(40, 100, 90, device.screenshot().getPixel(795, 5));

		// A win shows the amphora and its text 2101 below it, and the background changes to
		// fish_store_03.
		device.altZero().run(1100);
		Sprite item = (Sprite) Boards.field(game, "foundItem");
		assertSame(game, item.getParent());
		assertTrue(item.getBitmap().sameAs(Utilities.getScaledBitmap(R.drawable.amfora)));
		MessageBox box = (MessageBox) Boards.field(game, "exitBox");
		assertEquals(336, box.getY(), 0.5);
		assertTrue(TutorialTest.shows(box, 2101));
		device.run(1000);
		assertColour(80, 110, 60, device.screenshot().getPixel(795, 5));
		device.tap(400, 336 + 81).runUntil(LevelScene.class, 3000);
		assertTrue(levelData().contains("1,3"));

		// Level 3 against a rival: a win leads to its second round, level_3_b (goals red, star).
		device.tap(400, 240).runUntil(GameScene.class, 1000).run(300);
		game = device.scene();
		assertTrue(Boards.field(game, "rightPanel") != null);
		device.altZero().run(1100);
		assertTrue(TutorialTest.shows(Boards.field(game, "exitBox"), 1037));
		device.tap(400, 321).run(2500);
		assertNotSame(game, device.scene());
		game = device.scene();
		ScorePanel panel = Boards.panel(device, "leftPanel");
		assertTrue(panel.hasPieceCounter(PieceConfig.getPieceId("red")));
		assertTrue(panel.hasPieceCounter(PieceConfig.getPieceId("star")));

		// The player runs out of air in round two (the bar is set low as after a long wait): the
		// rival wins, level 3 is saved with status 4, and OK goes to the level screen.
		((ProgressBar) Boards.field(Boards.field(panel, "oxygenCounter"), "oxygenBar")).setValue(0.2f);
		device.run(1100);
		assertTrue(TutorialTest.shows(Boards.field(game, "exitBox"), 1031));
		assertTrue(levelData().contains("3,4"));
		device.tap(400, 321).runUntil(LevelScene.class, 3000);
		assertTrue(device.scene() instanceof LevelScene);

		// Level 4 then opens with its lost-competition phrases, 2411 first.
		device.tap(503, 300).runUntil(ComicScene.class, 1000).run(1300);
		Object comic = device.scene();
		assertEquals(1, Boards.field(comic, "phraseIndex"));
		Vector<?> phrases = (Vector<?>) Boards.field(comic, "phraseConfigs");
		assertEquals(2, phrases.size());
		assertTrue(((ComicImageConfig) phrases.get(0)).textPos.containsKey(2411));
	}
}
