/*
 * Each test builds small node trees, scenes or the Director's stack and checks the rules for them:
 * scene positions from anchors, child order by z, angle snapping, hit testing, action stepping,
 * scheduled event timing across a pause, and scene push and pop. Counting is an action that
 * records every dt it is given, to show how often and with what time it was stepped.
 */
package com.valritor.nuts;

import static org.junit.Assert.*;

import com.valritor.tfsintro.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Node tree rules, scene event timing, and the Director's scene stack. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class NodeRulesTest {
	/** Steps n times, then is done; records each dt. */
	static class Counting extends Action {
		final int n;
		final List<Integer> dts = new ArrayList<>();
		Counting(int n) { this.n = n; }
		/**
		 * A Counting(1) records one dt and is gone after a single node step.
		 */
		protected boolean isDone(Node t, int dt) { return dts.size() >= n; }
		protected void step(Node t, int dt) { dts.add(dt); }
	}

	static Node node(float x, float y, float w, float h) {
		Node n = new Node();
		n.setSize(w, h);
		n.setPosition(x, y);
		return n;
	}

	@Test
	public void scenePositionAddsEachAncestorsCornerAndFollowsLaterChanges() {
		// With centred anchors, top's corner is (80,40), so mid's centre is at 90,45 and its
		// corner (80,40) puts leaf at 83,44; anchoring top at 0,0 moves every corner by 20,10.
		Node top = node(100, 50, 40, 20), mid = node(10, 5, 20, 10), leaf = node(3, 4, 0, 0);
		top.addChild(mid);
		mid.addChild(leaf);
		assertEquals(90, mid.getSceneX(), 0);
		assertEquals(45, mid.getSceneY(), 0);
		assertEquals(83, leaf.getSceneX(), 0);
		assertEquals(44, leaf.getSceneY(), 0);
		top.setAnchorPoint(0, 0);
		assertEquals(100, top.getSceneX(), 0);
		assertEquals(103, leaf.getSceneX(), 0);
		assertEquals(54, leaf.getSceneY(), 0);
		top.setPosition(200, 0);
		assertEquals(203, leaf.getSceneX(), 0);
		assertEquals(4, leaf.getSceneY(), 0);
	}

	@Test
	public void childrenStaySortedByZAndEqualZKeepsInsertionOrder() {
		Node p = new Node(), a = new Node(), b = new Node(), c = new Node(), d = new Node();
		p.addChild(a, 5);
		p.addChild(b, 1);
		p.addChild(c, 5);
		p.addChild(d);
		// d, added with no z, sorts before z 1; a and c share z 5 and keep the order they were
		// added in.
		assertEquals(Arrays.asList(d, b, a, c), p.children);
		b.setZOrder(10);
		assertEquals(Arrays.asList(d, a, c, b), p.children);
		a.setZOrder(-1);
		assertEquals(Arrays.asList(a, d, c, b), p.children);
	}

	@Test
	public void anglesNormaliseIntoZeroTo360AndSnapWithinTwoDegrees() {
		Node n = new Node();
		// Angles wrap into 0..360, and any within 2 degrees of a multiple of 90 snap to it: 92
		// becomes 90, 92.5 stays.
		float[][] cases = { { -450, 270 }, { 725, 5 }, { -30, 330 }, { 358, 0 }, { 2, 0 },
				{ 92, 90 }, { 92.5f, 92.5f }, { 181, 180 }, { 268, 270 }, { 360, 0 }, { -1, 0 } };
		for (float[] c : cases) {
			n.setSceneAngle(c[0]);
			assertEquals("angle " + c[0], c[1], n.getSceneAngle(), 1e-4);
		}
		Node.enforceStraightAngles = false;
		try {
			n.setSceneAngle(358);
			assertEquals(358, n.getSceneAngle(), 0);
		} finally {
			// The flag is static, so it is set back even if the assertion fails.
			Node.enforceStraightAngles = true;
		}
	}

	@Test
	public void containsPointCountsEdgesAndPadding() {
		Node n = node(100, 50, 40, 20);
		// Centred, the 40 by 20 box spans x 80..120 and y 40..60, edges included; padding 5 widens
		// each side.
		assertTrue(n.containsPoint(80, 40) && n.containsPoint(120, 60));
		assertFalse(n.containsPoint(79.9f, 50) || n.containsPoint(120.1f, 50) || n.containsPoint(100, 60.1f));
		assertTrue(n.containsPoint(75, 35, 5) && n.containsPoint(125, 65, 5));
		assertFalse(n.containsPoint(74.9f, 50, 5) || n.containsPoint(100, 65.1f, 5));
		n.setAnchorPoint(0, 0);
		assertTrue(n.containsPoint(140, 70));
		assertFalse(n.containsPoint(99, 55));
	}

	@Test
	public void stepRunsEveryActionOnceDropsFinishedOnesAndStepsChildren() {
		Node n = new Node(), child = new Node();
		n.addChild(child);
		Counting a = new Counting(1), b = new Counting(1), c = new Counting(3), inChild = new Counting(9);
		n.addAction(a);
		n.addAction(b);
		n.addAction(c);
		child.addAction(inChild);
		n.step(16);
		assertEquals(Arrays.asList(16), b.dts);
		assertFalse(n.hasAction(a) || n.hasAction(b));
		assertTrue(n.hasAction(c));
		assertEquals(Arrays.asList(16), inChild.dts);
		n.removeAction(c);
		n.step(20);
		assertEquals(Arrays.asList(16), c.dts);
		assertEquals(Arrays.asList(16, 20), inChild.dts);
	}

	@Test
	public void scheduledEventsFireAtTheirDelayUntilRemovedAndPauseShiftsThem() {
		List<String> got = new ArrayList<>();
		Scene s = new Scene() {
			protected void receiveEvent(int id, long last, long now) {
				super.receiveEvent(id, last, now);
				got.add(id + ":" + last + "-" + now);
				if (id == 2) removeScheduledEvent(2);
			}
		};
		s.scheduleEvents();
		s.addScheduledEvent(1, 100);
		s.addScheduledEvent(2, 50);
		Counting steps = new Counting(99);
		s.addChild(node(0, 0, 1, 1));
		s.children.lastElement().addAction(steps);
		// Starting every id at 1000 makes the due times exact: id 2 (50 ms) fires at 1060, id 1
		// (100 ms) not at 1099 but at 1150, then at 1250 counted from 1150.
		for (int id : new int[] { -100, 1, 2 }) s.lastEventTime.put(id, 1000L);
		s.visit(1015);
		assertTrue(got.isEmpty());
		s.visit(1060);
		assertTrue(got.containsAll(Arrays.asList("-100:1000-1060", "2:1000-1060")));
		assertEquals("a step gets the time since the last one", Arrays.asList(60), steps.dts);
		assertFalse("removed in its own handler", s.lastEventTime.containsKey(2));
		got.clear();
		s.visit(1099);
		assertFalse(got.contains("1:1000-1099"));
		s.visit(1150);
		s.visit(1240);
		s.visit(1250);
		assertEquals(Arrays.asList("1:1000-1150", "1:1150-1250"),
				got.stream().filter(e -> e.startsWith("1:")).collect(java.util.stream.Collectors.toList()));
		s.removeScheduledEvent(1);
		got.clear();
		s.visit(9999);
		assertEquals(Arrays.asList("-100:1240-9999"), got);

		s.pause();
		// A 500 ms pause is faked, so resume moves each last event time forward by at least that:
		// 9999 + 500 = 10499.
		s.pausedTime -= 500;
		s.resume();
		long shifted = s.lastEventTime.get(-100);
		assertTrue("shifted by the paused span: " + shifted, shifted >= 10499 && shifted < 10600);
		assertFalse(s.isPaused());
	}

	@Test
	public void pushPausesTheSceneOnTheStackAndPopResumesIt() {
		new Device().launch();
		Scene first = Director.getScene(), second = new Scene();
		Director.pushScene(second);
		assertSame(second, Director.getScene());
		assertSame(second, ScreenManager.scene);
		assertTrue(first.isPaused() && !second.isPaused());
		assertTrue("pushScene schedules the new scene", second.scheduledEvents.containsKey(-100));
		// The same trick shows popScene resumes the first scene and shifts its event times.
		first.pausedTime -= 1000;
		long before = first.lastEventTime.get(-100);
		Director.popScene();
		assertSame(first, Director.getScene());
		assertSame(first, ScreenManager.scene);
		assertFalse(first.isPaused());
		assertTrue(first.lastEventTime.get(-100) >= before + 1000);
		assertTrue(Director.sceneStack.isEmpty());
		Director.popScene();
		assertSame("popping an empty stack does nothing", first, Director.getScene());
	}
}
