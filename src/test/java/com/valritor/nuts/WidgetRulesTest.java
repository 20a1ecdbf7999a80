/*
 * Checks widget rules under Robolectric with native graphics, mostly by drawing into Rec, which
 * logs each bitmap's rounded position instead of pixels. The tests cover Button hit-testing and
 * press state, ProgressBar clamping, fill and stepping, ParticleSystem emission and expiry,
 * TiledBackground tiling against the viewport, a bitmap-less Sprite, and text wrapping with the
 * Label sizes it gives.
 */
package com.valritor.nuts;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Button, ProgressBar, ParticleSystem, TiledBackground, Sprite and Label wrapping. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetRulesTest {
	/** Records where bitmaps are drawn, as "x,y". */
	static class Rec extends Canvas {
		final List<String> at = new ArrayList<>();
		/**
		 * Only this drawBitmap overload is logged; other draw calls go to Canvas unchanged.
		 */
		@Override
		public void drawBitmap(Bitmap b, float x, float y, Paint p) { at.add(Math.round(x) + "," + Math.round(y)); }
	}

	static Bitmap bitmap(int w, int h) {
		return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void buttonPressesOnceInsideAndReleasesOnlyWhereItWasPressed() {
		Button b = new Button(100, 50, bitmap(40, 20));
		assertFalse("release without press", b.receivedUpEventAt(100, 50));
		// A second down while pressed still reports a hit, but the 2 px press shift is applied
		// only once.
		assertTrue(b.receivedDownEventAt(119, 59));
		assertTrue(b.receivedDownEventAt(110, 55));
		assertEquals("pressed shifts 2 px once", 102, b.getX(), 0);
		assertEquals(52, b.getY(), 0);
		assertTrue(b.receivedUpEventAt(102, 52));
		assertEquals(100, b.getX(), 0);
		assertTrue(b.receivedDownEventAt(100, 50));
		// A release outside reports false, yet the button still returns to its position.
		assertFalse("release outside", b.receivedUpEventAt(300, 300));
		assertEquals(100, b.getX(), 0);
		assertFalse(b.receivedDownEventAt(125, 50));
		// Padding of 5 widens the box so x 125 hits, while 125.5 stays outside.
		b.setTouchPadding(5);
		assertTrue(b.receivedDownEventAt(125, 50));
		b.receivedUpEventAt(0, 0);
		assertFalse(b.receivedDownEventAt(125.5f, 50));
		// A disabled button draws at half opacity and ignores touches, as an invisible one does.
		b.setEnabled(false);
		assertEquals(0x7f, b.getOpacity(), 0);
		assertFalse(b.receivedDownEventAt(100, 50));
		b.setEnabled(true);
		b.visible = false;
		assertFalse(b.receivedDownEventAt(100, 50));
		assertEquals(100, b.getX(), 0);
	}

	@Test
	public void progressBarClampsAndFillsItsShareAndDoneAfterStepReportsTargets() {
		Bitmap fill = bitmap(100, 10);
		fill.eraseColor(Color.RED);
		ProgressBar pb = new ProgressBar(30, 0, 100, null, fill);
		new Scene().addChild(pb);
		// The static screen size is set to the 200x50 target bitmap before drawing.
		ScreenManager.screenWidth = 200;
		ScreenManager.screenHeight = 50;
		pb.setPosition(100, 25);
		Bitmap screen = bitmap(200, 50);
		pb.draw(new Canvas(screen));
		// Centred at 100, the 100 px fill starts at 50, so 30 of 100 colours x 50 to 79 and leaves
		// 80 clear.
		assertEquals(Color.RED, screen.getPixel(79, 25));
		assertEquals("30 of 100 fills 30 px", 0, screen.getPixel(80, 25));
		pb.setValue(150);
		assertEquals(100, pb.getValue(), 0);
		pb.setValue(-5);
		assertEquals(0, pb.getValue(), 0);

		pb.setValue(90);
		// The step moves the value and clamps it; the result is true only when it lands on a bound
		// its flag enables: min first, max second.
		assertTrue(pb.doneAfterStep(10, false, true));
		assertEquals(100, pb.getValue(), 0);
		assertFalse("max is not a target", pb.doneAfterStep(20, true, false));
		pb.setValue(50);
		assertFalse(pb.doneAfterStep(10, true, true));
		assertEquals(60, pb.getValue(), 0);
		pb.setValue(10);
		assertTrue(pb.doneAfterStep(-10, true, false));
		assertEquals(0, pb.getValue(), 0);
	}

	@Test
	public void particlesEmitWholeCountsIntoFreeSlotsAndExpireAfterTheirLife() {
		ParticleSystem ps = new ParticleSystem(bitmap(4, 4), 20, 3, 100, 0);
		ps.setParticleSize(4, 4);
		ps.setPosition(30, 40);
		// At 20 per second, 100 ms makes 2 due, placed at the emitter's position then; they stay
		// there after the emitter moves.
		ps.step(100);
		ps.setPosition(60, 40);
		Rec r = new Rec();
		ps.draw(r);
		assertEquals("2 due, placed at emission", Arrays.asList("28,38", "28,38"), r.at);
		// Two more are due but one slot is free; the first pair, exactly 100 ms old, still shows.
		ps.step(100);
		r.at.clear();
		ps.draw(r);
		assertEquals("only 3 slots", Arrays.asList("28,38", "28,38", "58,38"), r.at);
		ps.step(1);
		r.at.clear();
		ps.draw(r);
		assertEquals("the first two outlived 100 ms", Arrays.asList("58,38"), r.at);
		// With the leftover 0.02, 74 ms makes 1.5 due: one is emitted, the half dropped, so 25 ms
		// adds none.
		ps.step(74);
		ps.step(25);
		r.at.clear();
		ps.draw(r);
		assertEquals("1.5 due gives 1 and the half is dropped", 2, r.at.size());
		ps.deactivate();
		ps.step(200);
		r.at.clear();
		ps.draw(r);
		assertTrue(r.at.isEmpty());
	}

	static List<String> tiles(TiledBackground tb, float vx, float vy) {
		tb.scene.viewport.setPosition(vx, vy);
		Rec r = new Rec();
		tb.draw(r);
		return r.at;
	}

	@Test
	public void tiledBackgroundDrawsTheTilesTheViewportCovers() {
		Scene s = new Scene();
		s.viewport.setSize(480, 320);
		TiledBackground tb = new TiledBackground(bitmap(100, 100));
		s.addChild(tb);
		tb.setTileMode(true, false);
		// Six 100 px tiles cover the 480 px viewport when it sits half a tile off the grid.
		assertEquals(Arrays.asList("-50,0", "50,0", "150,0", "250,0", "350,0", "450,0"), tiles(tb, 250, 0));
		assertEquals("-50,0", tiles(tb, -50, 0).get(0));
		tb.setTileMode(false, false);
		// Without tiling the single bitmap is drawn only where the viewport covers it.
		assertEquals(List.of(), tiles(tb, 250, 0));
		assertEquals(List.of("50,0"), tiles(tb, -50, 0));
		tb.setTileMode(false, true);
		assertEquals(Arrays.asList("0,-70", "0,30", "0,130", "0,230"), tiles(tb, 0, -30));
		tb.setTileMode(true, false);
		// A parallax factor of 0.5 halves the horizontal scroll, moving the first tile from -50 to
		// -25.
		tb.setParallaxFactor(0.5f, 1);
		List<String> half = tiles(tb, 250, 0);
		assertEquals(6, half.size());
		assertEquals("-25,0", half.get(0));
	}

	@Test
	public void aSpriteWithoutBitmapDrawsOnlyItsChildren() {
		Scene s = new Scene();
		Sprite holder = new Sprite(), child = new Sprite(bitmap(10, 10));
		holder.setPosition(20, 30);
		child.setPosition(10, 20);
		holder.addChild(child);
		s.addChild(holder);
		Rec r = new Rec();
		holder.draw(r);
		// The child at (10,20) within the holder at (20,30) is centred at (30,50); half of 10 px
		// back gives (25,45).
		assertEquals("the child, anchored at its centre", List.of("25,45"), r.at);
	}

	@Test
	public void wrapTextBreaksAtSpacesCutsLongWordsAndKeepsBlankLines() {
		Paint p = new Paint();
		p.setTypeface(Typeface.DEFAULT);
		p.setTextSize(20);
		float w = p.measureText("aaa bbb ") + 1;
		assertTrue(p.measureText("aaa bbb c") > w);
		// The width fits "aaa bbb " but not the next letter, so the break keeps the trailing space
		// on the first line.
		assertEquals(Arrays.asList("aaa bbb ", "ccc"), Utilities.wrapText("aaa bbb ccc", Typeface.DEFAULT, 20, w));
		List<String> cut = Utilities.wrapText("abcdefghij", Typeface.DEFAULT, 20, p.measureText("abcde") + 0.5f);
		assertEquals("abcde", cut.get(0));
		assertEquals("abcdefghij", String.join("", cut));
		assertEquals(Arrays.asList("a", "", "b"), Utilities.wrapText("a\n\nb", Typeface.DEFAULT, 20, 1000));

		// A label's height is the ceiling of its line count times this line height; a wrapped
		// label's width is the ceiling of its wrap width.
		float line = p.descent() - p.ascent() + 1;
		Label one = new Label("aaa bbb ccc", Typeface.DEFAULT, 20, Color.BLACK);
		Label two = new Label("aaa bbb ccc", Typeface.DEFAULT, 20, Color.BLACK, w, Paint.Align.LEFT);
		assertEquals(Math.ceil(line), one.getHeight(), 0);
		assertEquals(Math.ceil(2 * line), two.getHeight(), 0);
		assertEquals(Math.ceil(w), two.getWidth(), 0);
	}
}
