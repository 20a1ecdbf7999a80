/*
 * Runs a first start with no saved progress and checks that the splash is still up after 5 s, then
 * gives way to the game scene on level 0.
 */
package com.valritor.tfsintro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A first start: the splash, then the tutorial level (no saved progress).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartTest {
	@Test
	public void splashLeadsToTheFirstLevel() {
		Device device = new Device().launch().run(1000);
		assertTrue(device.scene() instanceof SplashScreen);
		// Together with the first second, 5 s have run here, and the splash must still be showing.
		device.run(4000);
		assertTrue("the splash lasts 6 s", device.scene() instanceof SplashScreen);
		device.runUntil(GameScene.class, 4000);
		assertTrue(device.scene() instanceof GameScene);
		assertEquals(0, LevelFactory.levelId);
	}
}
