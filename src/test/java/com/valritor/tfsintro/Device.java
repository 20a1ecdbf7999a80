package com.valritor.tfsintro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valritor.nuts.Director;
import com.valritor.nuts.Scene;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.security.Permission;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's part under Robolectric: launches GameActivity, runs its main looper in real time,
 * and touches, presses keys and takes screenshots as a player's device would. The media decoder is
 * a stand-in that knows every data source, and System.exit is trapped so that an exit ends the run
 * instead of the JVM.
 */
public class Device {
	/** Thrown in place of System.exit. */
	public static class Exit extends SecurityException {
		public Exit(int status) {
			super("exit " + status);
		}
	}

	public ActivityController<GameActivity> controller;
	public GameActivity activity;
	public View screen;
	public boolean exited;

	/** Saved state a user would have: lines "levelId,status" in the level status file. */
	public static void writeLevelData(String lines) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		OutputStreamWriter w = new OutputStreamWriter(context.openFileOutput("level_data", Context.MODE_PRIVATE));
		w.write(lines);
		w.close();
	}

	@SuppressWarnings("removal")
	public Device launch() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		final Thread game = Thread.currentThread();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				if (Thread.currentThread() == game) {
					throw new Exit(status);
				}
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		screen = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return this;
	}

	/** Runs the game for ms milliseconds of real time; stops early on an exit. */
	public Device run(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!exited && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(16);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			} catch (Exit e) {
				exited = true;
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return this;
	}

	/** Runs until the current scene is of the given class, at most ms milliseconds. */
	public Device runUntil(Class<? extends Scene> sceneClass, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!exited && !sceneClass.isInstance(scene()) && System.currentTimeMillis() < end) {
			run(16);
		}
		return this;
	}

	public Scene scene() {
		return Director.getScene();
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		try {
			screen.dispatchTouchEvent(e);
		} catch (Exit exit) {
			exited = true;
		}
		e.recycle();
	}

	public Device down(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		return this;
	}

	public Device up(float x, float y) {
		touch(MotionEvent.ACTION_UP, x, y);
		return this;
	}

	public Device tap(float x, float y) {
		down(x, y);
		run(50);
		up(x, y);
		return run(50);
	}

	/** Down, a few moves, up. */
	public Device drag(float x1, float y1, float x2, float y2) {
		down(x1, y1);
		for (int i = 1; i <= 4; i++) {
			run(16);
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
		}
		up(x2, y2);
		return run(50);
	}

	public Device key(int keyCode, int meta) {
		try {
			screen.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
			screen.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, meta));
		} catch (Exit exit) {
			exited = true;
		}
		return run(50);
	}

	public Device back() {
		return key(KeyEvent.KEYCODE_BACK, 0);
	}

	/** Key 0 with Alt held. */
	public Device altZero() {
		return key(KeyEvent.KEYCODE_0, KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON);
	}

	/** Selects the options menu's sound item; returns whether sound is now on. */
	public boolean menu() {
		shadowOf(activity).clickMenuItem(0);
		run(50);
		return activity.getPreferences(Context.MODE_PRIVATE).getBoolean("soundEnabled", true);
	}

	/** The intent the game started last, or null. */
	public Intent startedIntent() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Draws the screen as it is now. */
	public Bitmap screenshot() {
		Bitmap b = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(b));
		return b;
	}

	public void shot(String name) throws Exception {
		File dir = new File("target/play");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		screenshot().compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
