package com.valritor.tfsintro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.Menu;

import com.valritor.nuts.Button;
import com.valritor.nuts.Scene;
import com.valritor.nuts.SoundFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * A start with sound turned off earlier; the menu turns it on, level 1's image comics (start_1,
 * then start_2) lead to its game, the menu turns sound off again (the music stops); back to the
 * level screen and SP2Scene, whose "No" exits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SoundAndComicsTest {
	@Test
	public void soundOptionAndImageComics() throws Exception {
		// The player's device: music volume up, and sound turned off in the game earlier.
		Context app = RuntimeEnvironment.getApplication();
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		app.getSharedPreferences("GameActivity", Context.MODE_PRIVATE).edit().putBoolean("soundEnabled", false).commit();
		Device.writeLevelData("0,3\n");
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Device device = new Device().launch().runUntil(LevelScene.class, 9000);
		Field f = SoundFactory.class.getDeclaredField("soundPool");
		f.setAccessible(true);
		ShadowSoundPool pool = shadowOf((SoundPool) f.get(null));

		// The saved choice is read: sound is off, the menu offers to enable it, no music.
		assertEquals("Enable sounds", menuTitle(device));
		assertTrue(players.isEmpty());
		// The menu turns it on and keeps it.
		assertTrue(device.menu());
		assertEquals("Disable sounds", menuTitle(device));

		// Level 1: a click, then its first image comic, with music.
		device.tap(192, 240).runUntil(ComicScene.class, 1000);
		assertTrue(pool.wasResourcePlayed(R.raw.button_click));
		assertEquals(1, players.size());
		assertTrue(players.get(0).isPlaying());
		Scene first = device.scene();
		assertEquals(0, Boards.field(first, "comicsType"));
		showImages(device, 4);
		// A touch after the last image moves to the chained comic, then to the game.
		device.tap(400, 240).run(200);
		assertTrue(device.scene() instanceof ComicScene);
		assertNotSame(first, device.scene());
		showImages(device, 2);
		device.tap(400, 240).runUntil(GameScene.class, 500);
		assertTrue(device.scene() instanceof GameScene);
		assertEquals(1, LevelFactory.levelId);

		// The menu turns sound off: kept, and the music stops.
		assertTrue(players.get(0).isPlaying());
		assertFalse(device.menu());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

		// Back to the level screen (no new music), back to SP2Scene, "No" (no click) exits.
		pool.clearPlayed();
		device.back().runUntil(LevelScene.class, 3000).back();
		assertTrue(device.scene() instanceof SP2Scene);
		Button no = ((Button[]) Boards.field(device.scene(), "promoButton"))[1];
		device.tap(no.getX() + no.getWidth() / 2, no.getY() + no.getHeight() / 2);
		assertTrue(device.exited);
		assertNull(device.startedIntent());
		assertFalse(pool.wasResourcePlayed(R.raw.button_click));
		assertEquals(1, players.size());
	}

	/** The comic's images fade in one by one; a touch before the last is in does nothing. */
	private static void showImages(Device device, int count) {
		Scene comic = device.scene();
		Vector<?> images = (Vector<?>) Boards.field(comic, "images");
		assertEquals(count, images.size());
		int shown = 1;
		for (int t = 0; t < 150 && (shown < count || ((ComicImage) images.get(count - 1)).getOpacity() < 255); t++) {
			int n = 0;
			while (n < count && comic.hasChild((ComicImage) images.get(n)))
				n++;
			assertTrue(n == shown || n == shown + 1);
			if (n > 1)
				assertEquals(255, ((ComicImage) images.get(n - 2)).getOpacity(), 0);
			shown = n;
			if (t == 5)
				device.tap(400, 240);
			device.run(100);
			assertSame(comic, device.scene());
		}
		assertEquals(count, shown);
	}

	private static CharSequence menuTitle(Device device) {
		Menu menu = new RoboMenu(device.activity);
		device.activity.onCreateOptionsMenu(menu);
		device.activity.onPrepareOptionsMenu(menu);
		return menu.findItem(0).getTitle();
	}
}
