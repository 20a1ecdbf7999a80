/*
 * Each test steps a node by chosen millisecond deltas and checks where an action has left it:
 * position, angle, opacity, animation frame or the scene's viewport. The shared callback stores
 * the node it is given, so the length of calls counts how many actions finished. Robolectric
 * supplies the Android classes, such as Bitmap.
 */
package com.valritor.nuts;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.valritor.nuts.actions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each action reaches its end state, is dropped from the node, and calls back once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ActionRulesTest {
	/**
	 * JUnit builds a new test object for each test method, so calls starts empty in every test.
	 */
	final List<Node> calls = new ArrayList<>();
	final ActionCallback cb = (a, n) -> calls.add(n);

	static Node at(float x, float y) {
		Node n = new Node();
		n.setPosition(x, y);
		return n;
	}

	@Test
	public void moveToAndRotateSnapToTheirEndAndCallBack() {
		Node n = at(0, 0);
		// Over 300 ms from (0,0) to (90,-30): after 100 ms a third of the way, (30,-10); the next
		// 250 ms overshoot the duration, yet the node must land exactly on the target.
		MoveToAction move = new MoveToAction(0, 0, 90, -30, 300, cb);
		n.addAction(move);
		n.step(100);
		assertEquals(30, n.getX(), 1e-3);
		assertEquals(-10, n.getY(), 1e-3);
		n.step(250);
		assertEquals(90, n.getX(), 0);
		assertEquals(-30, n.getY(), 0);
		assertFalse(n.hasAction(move));

		n.setSceneAngle(340);
		// From 340 to 20 clockwise is a 40 degree span over 400 ms, so 100 ms adds 10 and gives
		// 350; the second rotation goes the other way, 20 down to 10.
		n.addAction(new RotateAction(340, 20, true, 400, cb));
		n.step(100);
		assertEquals("clockwise goes up through 360", 350, n.getSceneAngle(), 1e-3);
		n.step(500);
		assertEquals(20, n.getSceneAngle(), 0);
		n.addAction(new RotateAction(20, 340, false, 400, cb));
		n.step(100);
		assertEquals("counterclockwise goes down through 0", 10, n.getSceneAngle(), 1e-3);
		n.step(300);
		assertEquals(340, n.getSceneAngle(), 0);
		// Three completed actions give three callbacks, each with the same node.
		assertEquals(List.of(n, n, n), calls);
	}

	@Test
	public void fadeClampsOpacityAndEndsAtItsTargetEitherWay() {
		Node n = new Node();
		// The numbers fit a rate per second: 255 − 510 × 0.1 = 204 after 100 ms, and 300 × 0.5 =
		// 150 after 500 ms from 0.
		n.addAction(new FadeAction(-510, 100, cb));
		n.step(100);
		assertEquals(204, n.getOpacity(), 1e-3);
		assertTrue(calls.isEmpty());
		n.step(1000);
		assertEquals("clamped at 0", 0, n.getOpacity(), 0);
		assertEquals(1, calls.size());
		n.addAction(new FadeAction(300, 200, cb));
		n.step(500);
		assertEquals(150, n.getOpacity(), 1e-3);
		n.step(1000);
		assertEquals("clamped at 255", 255, n.getOpacity(), 0);
		assertEquals(2, calls.size());
		assertTrue(n.actions.isEmpty());
	}

	@Test
	public void pulseTogglesThenRestoresAndTimerFiresAtItsDelay() {
		Node n = new Node();
		n.setOpacity(200);
		// The expected opacities go 50, back to the node's own 200, and stay 200 once the 300 ms
		// have run, with a single callback.
		n.addAction(new PulseAction(100, 300, 50, cb));
		int[] expect = { 50, 200, 200 };
		for (int e : expect) {
			n.step(100);
			assertEquals(e, n.getOpacity(), 0);
		}
		assertEquals(List.of(n), calls);
		// A duration of 0 never ends, and a null callback is allowed.
		PulseAction endless = new PulseAction(100, 0, 50, null);
		n.addAction(endless);
		n.step(100000);
		assertTrue("duration 0 never ends", n.hasAction(endless));

		// 299 ms is not enough; the next 1 ms fires the timer and removes it.
		TimerAction timer = new TimerAction(300, 7, cb);
		n.addAction(timer);
		n.step(299);
		assertEquals(1, calls.size());
		n.step(1);
		assertEquals(2, calls.size());
		assertFalse(n.hasAction(timer));
	}

	@Test
	public void moveAndOscillateRunForeverAroundTheirStart() {
		Node n = at(100, 50);
		// Speeds are per second: 100 × 0.5 = 50 and −50 × 0.5 = −25.
		n.speedX = 100;
		n.speedY = -50;
		MoveAction move = new MoveAction();
		n.addAction(move);
		n.step(500);
		assertEquals(150, n.getX(), 1e-3);
		assertEquals(25, n.getY(), 1e-3);
		n.removeAction(move);

		// With 10 and 0.5 the x follows 150 + 10·sin(2π·0.5·t): 160 at 0.5 s, 150 at 1 s, 140 at
		// 1.5 s.
		n.addAction(new OscillateAction(10, 0.5f, 0, OscillateAction.HORIZONTAL));
		n.step(500);
		assertEquals(160, n.getX(), 1e-3);
		n.step(500);
		assertEquals("offset from the start, not the last x", 150, n.getX(), 1e-3);
		n.step(500);
		assertEquals(140, n.getX(), 1e-3);
		assertEquals(25, n.getY(), 0);
		Node v = at(0, 0);
		// 4·sin(2π·1·0.5 + π/2) = −4 at half a second.
		v.addAction(new OscillateAction(4, 1, (float) Math.PI / 2, OscillateAction.VERTICAL));
		v.step(500);
		assertEquals(-4, v.getY(), 1e-3);
		assertEquals(0, v.getX(), 0);
		assertTrue("never done", n.actions.size() == 1 && v.actions.size() == 1);
	}

	@Test
	public void dampedDropWaitsItsDelayThenSettlesOnTarget() {
		Node n = at(7, 0);
		n.addAction(new DampedDropAction(0, 100, 0, 10, 0.5f, 200, cb));
		n.step(150);
		assertEquals("still waiting", 0, n.getY(), 0);
		n.step(50);
		assertEquals("starts from y0", 0, n.getY(), 1e-3);
		// Steps of 16 ms, capped at 200, until the callback arrives.
		for (int i = 0; i < 200 && calls.isEmpty(); i++) n.step(16);
		assertEquals(List.of(n), calls);
		assertEquals(100, n.getY(), 0);
		assertEquals(7, n.getX(), 0);
		assertTrue(n.actions.isEmpty());
	}

	@Test
	public void cameraCentresOrFollowsWithAnEyeWithinLimits() {
		Scene s = new Scene();
		s.viewport.setSize(200, 100);
		Node n = at(500, 300);
		s.addChild(n);
		n.addAction(new CameraAction());
		n.step(16);
		// The 200 by 100 viewport centres on (500,300): 500 − 100 = 400 and 300 − 50 = 250; the
		// limits then clamp it to 350 and 260.
		assertEquals(400, s.viewport.getSceneX(), 0);
		assertEquals(250, s.viewport.getSceneY(), 0);
		s.maxViewportX = 350;
		s.minViewportY = 260;
		n.step(16);
		assertEquals(350, s.viewport.getSceneX(), 0);
		assertEquals(260, s.viewport.getSceneY(), 0);

		n.removeAllActions();
		s.maxViewportX = Float.POSITIVE_INFINITY;
		s.minViewportY = Float.NEGATIVE_INFINITY;
		s.viewport.setPosition(0, 0);
		// An eye of 100 by 50 about the viewport centre (100,50) spans x 50..150 and y 25..75;
		// (170,10) is 20 beyond on x and 15 beyond on y, so the viewport moves to (20,−15).
		n.addAction(new CameraAction(100, 50));
		n.setPosition(140, 70);
		n.step(16);
		assertEquals("inside the eye: still", 0, s.viewport.getSceneX(), 0);
		assertEquals(0, s.viewport.getSceneY(), 0);
		n.setPosition(170, 10);
		n.step(16);
		assertEquals(20, s.viewport.getSceneX(), 0);
		assertEquals(-15, s.viewport.getSceneY(), 0);
		assertEquals(1, n.actions.size());
	}

	@Test
	public void animatedSpriteStepsFramesLoopsRestoresAndReverses() {
		// A 40 by 20 bitmap cut into 2 rows of 4 gives 8 frames of 10 by 10.
		SpriteSheet sheet = new SpriteSheet(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), 2, 4);
		AnimatedSprite loop = new AnimatedSprite(sheet, 10, 6, true, false);
		// A 250 ms step moves only one frame, from 7 wrapping to 0.
		int[] frames = { 6, 7, 7, 0 };
		int[] dts = { 50, 50, 99, 250 };
		for (int i = 0; i < 4; i++) {
			loop.step(dts[i]);
			assertEquals("step " + i, frames[i], loop.frameIndex);
		}
		assertTrue(loop.actions.contains(AnimatedSprite.animationAction));

		AnimatedSprite stay = new AnimatedSprite(sheet, 10, 6, false, false);
		AnimatedSprite back = new AnimatedSprite(sheet, 10, 6, false, true);
		for (int i = 0; i < 3; i++) {
			stay.step(100);
			back.step(100);
		}
		assertEquals(7, stay.frameIndex);
		assertEquals(6, back.frameIndex);
		assertTrue(stay.finished && back.finished && stay.actions.isEmpty());

		SpriteSheet rev = new SpriteSheet(sheet.bitmap, 2, 4);
		rev.reverse = true;
		rev.mirrorX = true;
		// Reversed, starting at 1, the frames go 0, 7, 6; frame 6 is row 1, column 2, and
		// mirroring puts it at column 1, hence left 10.
		AnimatedSprite r = new AnimatedSprite(rev, 10, 1, true, false);
		r.step(100);
		assertEquals(0, r.frameIndex);
		r.step(100);
		assertEquals("wraps to the last frame", 7, r.frameIndex);
		r.step(100);
		assertEquals(6, r.frameIndex);
		assertEquals("mirrored column", 10, r.src.left);
		assertEquals(10, r.src.top);
		AnimatedSprite once = new AnimatedSprite(rev, 10, 0, false, false);
		once.step(100);
		assertEquals(0, once.frameIndex);
		assertTrue(once.finished);

		// The change action stays while fps climbs to 51, then leaves at 53.
		loop.addAction(new ChangeFpsAction());
		loop.setFPS(50);
		loop.step(250);
		assertEquals(51, loop.getFPS(), 1e-3);
		assertEquals(2, loop.actions.size());
		loop.step(500);
		assertEquals(53, loop.getFPS(), 1e-3);
		assertEquals(1, loop.actions.size());
	}
}
