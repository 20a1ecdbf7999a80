/*
 * Checks the pure helpers of Utilities against fixed inputs: clamping and wrap-around increments,
 * string helpers, time and colour formatting, and Vector copying and merging; the tests share no
 * state.
 */
package com.valritor.nuts;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** The pure helpers of Utilities (wrapText is in WidgetRulesTest). */
public class UtilitiesTest {
	@Test
	public void clampAndIncWithWrapKeepValuesInRange() {
		assertEquals(3, Utilities.clamp(5, 0, 3));
		assertEquals(0, Utilities.clamp(-1, 0, 3));
		assertEquals(2, Utilities.clamp(2, 0, 3));
		assertEquals(0.5f, Utilities.clampf(0.7f, -1, 0.5f), 0);
		assertEquals(-1f, Utilities.clampf(-2, -1, 0.5f), 0);
		// incWithWrap over [0,3]: 2 steps to 3, 3 passes the top and wraps to 0, and -5 below the
		// range is only incremented to -4.
		assertEquals(3, Utilities.incWithWrap(2, 0, 3));
		assertEquals(0, Utilities.incWithWrap(3, 0, 3));
		assertEquals(-4, Utilities.incWithWrap(-5, 0, 3));
	}

	@Test
	public void stringHelpers() {
		assertTrue(Utilities.isAnagram("listen", "silent"));
		// The anagram check is case-sensitive, and the letter counts must match, not just the set
		// of letters.
		assertFalse(Utilities.isAnagram("Ab", "ba"));
		assertFalse(Utilities.isAnagram("aab", "abb"));
		assertFalse(Utilities.isAnagram("ab", "abc"));
		// Replacement scans left to right without overlap: "aa" becomes "b" and the last "a" is
		// left.
		assertEquals("ba", Utilities.replacePattern("aaa", "aa", "b"));
		// The dot is matched literally, not as a pattern character.
		assertEquals("x--y--", Utilities.replacePattern("x.y.", ".", "--"));
		assertEquals("abc", Utilities.replacePattern("abc", "", "z"));
		assertEquals("abc", Utilities.replacePattern("abc", "q", "z"));
		assertEquals("1203", Utilities.onlyDigits("a1b2 0-3."));
		assertEquals("", Utilities.onlyDigits("none"));
	}

	@Test
	public void formatTimeAndRgb() {
		// Milliseconds become minutes and two-digit seconds, with minutes not capped: 3725000 ms
		// is 62 min 5 s, and 59999 ms truncates to 59 s.
		assertEquals("2:05", Utilities.formatTime(125000));
		assertEquals("62:05", Utilities.formatTime(3725000));
		assertEquals("0:59", Utilities.formatTime(59999));
		assertEquals("1:10", Utilities.formatTime(70000));
		// Packs red, green and blue into the low three bytes with no alpha: 255, 128, 0 gives
		// 0xFF8000.
		assertEquals(0xFF8000, Utilities.rgb(255, 128, 0));
		assertEquals(0x010203, Utilities.rgb(1, 2, 3));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void copyAndMergeMakeNewVectorsInOrder() {
		Vector<String> a = new Vector<>(Arrays.asList("x", "y")), b = new Vector<>(Arrays.asList("z"));
		Vector<String> c = Utilities.copy(a);
		assertEquals(a, c);
		// Growing the copy leaves the source at two elements.
		c.add("w");
		assertEquals(2, a.size());
		Vector<String> m = Utilities.merge(a, b);
		assertEquals(Arrays.asList("x", "y", "z"), m);
		// Clearing the merged vector leaves both inputs intact.
		m.clear();
		assertEquals(2, a.size());
		assertEquals(1, b.size());
	}
}
