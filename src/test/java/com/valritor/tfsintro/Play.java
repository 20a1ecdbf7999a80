package com.valritor.tfsintro;

import android.content.Intent;

import com.valritor.nuts.Utilities;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric hosts GameActivity at 800x480 landscape and Device does the device's part.
 * Replays the script named by -Dplay.script, one command a line: wait MS, tap X Y,
 * drag X1 Y1 X2 Y2, back, alt0, menu, shot NAME. Without a script it waits 8 s and saves
 * target/play/start.png. The game's random source is seeded, so that a script meets the same first board.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
	@Test
	public void play() throws Exception {
		String script = System.getProperty("play.script", "");
		List<String> lines = script.isEmpty() || script.startsWith("$")
				? List.of("wait 8000", "shot start")
				: Files.readAllLines(Paths.get(script));
		// A fixed seed gives a script the same first board.
		Utilities.random.setSeed(1);
		Device device = new Device().launch();
		for (String line : lines) {
			String[] w = line.trim().split("\\s+");
			String extra = "";
			switch (w[0]) {
			case "wait":
				device.run(Long.parseLong(w[1]));
				break;
			case "tap":
				device.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
				break;
			case "drag":
				device.drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4]));
				break;
			case "back":
				device.back();
				break;
			case "alt0":
				device.altZero();
				break;
			case "menu":
				extra = " sound " + (device.menu() ? "on" : "off");
				break;
			case "shot":
				device.shot(w[1]);
				break;
			default:
				continue;
			}
			System.out.println(line.trim() + " -> " + device.scene().getClass().getSimpleName() + extra);
			if (device.exited) {
				Intent started = device.startedIntent();
				System.out.println("exit, started: " + started + (started == null ? "" : ", link: " + started.getDataString()));
				return;
			}
		}
	}
}
