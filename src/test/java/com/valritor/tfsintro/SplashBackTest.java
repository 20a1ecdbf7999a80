/*
 * Checks that pressing back half a second into the splash screen ends the game: the device reports
 * an exit and the activity is finishing.
 */
package com.valritor.tfsintro;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SplashBackTest {
	@Test
	public void backOnTheSplashExits() {
		Device device = new Device().launch().run(500).back();
		assertTrue(device.exited);
		assertTrue(device.activity.isFinishing());
	}
}
