package com.valritor.tfsintro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A start with saved progress goes from the splash to the level screen, also after the activity is
 * made again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartWithProgressTest {
	@Test
	public void splashLeadsToTheLevelScreen() throws Exception {
		Device.writeLevelData("0,3\n");
		Device device = new Device().launch().runUntil(LevelScene.class, 9000);
		assertTrue(device.scene() instanceof LevelScene);

		// The activity is destroyed and made again in the same process: the game goes on, and
		// level 1's icon opens level 1.
		device.controller.pause().stop().destroy();
		device.launch().run(500);
		assertTrue(device.scene() instanceof LevelScene);
		device.tap(192, 240).run(3000);
		assertTrue(device.scene() instanceof ComicScene);
		assertEquals(1, LevelFactory.levelId);
	}
}
