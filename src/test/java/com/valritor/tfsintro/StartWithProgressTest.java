package com.valritor.tfsintro;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A start with saved progress goes from the splash to the level screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartWithProgressTest {
	@Test
	public void splashLeadsToTheLevelScreen() throws Exception {
		Device.writeLevelData("0,3\n");
		Device device = new Device().launch().runUntil(LevelScene.class, 9000);
		assertTrue(device.scene() instanceof LevelScene);
	}
}
