/*
 * Stateless helpers for clamping and rounding, distances, Vector copying, string handling, text
 * wrapping, time formatting and bitmap loading. The bitmap loaders decode resources through
 * NoDensityLoader and need MainActivity.context and ScreenManager's size or scale factor set
 * first; scaling goes through Bitmap.createScaledBitmap with filtering on.
 */
package com.valritor.nuts;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

public class Utilities {
	public static Random random = new Random();
	
	public static float clampf(float value, float min, float max) {
		float x = value;
		
		// Min is tested first, so if min exceeds max the result is min.
		if (x < min) x = min;
		else if (x >  max) x = max;
		
		return x;
	}
	public static int clamp(int value, int min, int max) {
		int x = value;
		if (x < min) x = min;
		else if (x > max) x = max;
		
		return x;
	}
	public static int incWithWrap(int value, int min, int max) {
		// Only the upper bound wraps: incWithWrap(3, 0, 3) gives 0, while a value below min just
		// increments.
		int x = value + 1;
		return (x > max) ? min : x;
	}
	
	public static float distanceBetween(float x1, float y1, float x2, float y2) {
		float dx = x1 - x2;
		float dy = y1 - y2;
		return (float)Math.sqrt(dx * dx + dy * dy);
	}
	
	public static float distanceSquare(float x1, float y1, float x2, float y2) {
		float dx = x1 - x2;
		float dy = y1 - y2;
		return dx * dx + dy * dy;
	}
	
	@SuppressWarnings("unchecked")
	public static Vector copy(Vector original) {
		Vector v = new Vector();
		for (int i = 0; i < original.size(); i++)
			v.addElement(original.elementAt(i));
		return v;
	}
	
	@SuppressWarnings("unchecked")
	public static Vector merge(Vector v1, Vector v2) {
		Vector v = new Vector();
		for (int i = 0; i < v1.size(); i++)
			v.addElement(v1.elementAt(i));
		for (int i = 0; i < v2.size(); i++)
			v.addElement(v2.elementAt(i));
		return v;
	}

	public static boolean isAnagram(String a, String b) {
		int len = a.length();
		if (len != b.length())
			return false;
		
		// test for anagram
		int[] charsA = new int[len];
		int[] charsB = new int[len];
		for (int i = 0; i < len; i++) {
			charsA[i] = a.charAt(i);
			charsB[i] = b.charAt(i);
		}
		// Sorting both code-unit arrays lines up equal sets of characters, so "listen" and
		// "silent" match; the test is case-sensitive and counts spaces.
		Arrays.sort(charsA, 0, len);
		Arrays.sort(charsB, 0, len);
		for (int i = 0; i < len; i++)
			if (charsA[i] != charsB[i]) return false;
		
		return true;
	}
	
	public static int round(float x) {
		// Adds 0.5 then truncates toward zero, so 2.5 gives 3 but -1.7 gives -1.
		return (int)(x + 0.5f);
	}

	public static int rgb(int r, int g, int b) {
		// No component is masked and no alpha is set, so inputs are expected in 0 to 255; rgb(255,
		// 128, 0) gives 0xFF8000.
		return (r << 16) | (g << 8) | b;
	}

	public static String replacePattern(String source, String oldPattern, String newPattern) {
		// An empty pattern would match at the same index forever, so the source is returned as is.
		if (oldPattern.length() == 0) return source;
		
		StringBuffer result = new StringBuffer();
		int i = 0;
		
		while (true) {
			int j = source.indexOf(oldPattern, i);
			if (j < 0) {
				result.append(source.substring(i));
				break;
			}
			result.append(source.substring(i, j));
			result.append(newPattern);
			// Searching resumes after each match, so matches never overlap: replacing "aa" in
			// "aaa" with "b" gives "ba".
			i = j + oldPattern.length();
		}
		
		return result.toString();
	}
	
	public static String onlyDigits(String source) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < source.length(); i++) {
			char ch = source.charAt(i);
			if (Character.isDigit(ch))
				result.append(ch);
		}
		return result.toString();
	}

	public static Bitmap copyBitmap(Bitmap bm) {
		Bitmap.Config config = bm.getConfig();
		// Some bitmaps report no config; ARGB_8888 is used then, and the copy is mutable so it can
		// be drawn on.
		if (config == null) config = Bitmap.Config.ARGB_8888;
		return bm.copy(config, true);
	}
	
	public static Bitmap getScaledBitmap(int resourceID) {
		return getScaledBitmap(resourceID, ScreenManager.scaleFactor, ScreenManager.scaleFactor);
	}

	public static Bitmap getScaledBitmap(int resourceID, float scaleX, float scaleY) {
		Resources res = MainActivity.context.getResources();
		Bitmap bm = NoDensityLoader.decodeFromResource(res, resourceID);
		if (scaleX != 1.f || scaleY != 1.f) {
			// A 100x40 image at scale 1.5 becomes 150x60; at 1.0 on both axes the decoded bitmap
			// is returned untouched.
			int w = Utilities.round(bm.getWidth() * scaleX);
			int h = Utilities.round(bm.getHeight() * scaleY);
			bm = getScaledBitmap(bm, w, h);
		}
		return bm;
	}

	public static Bitmap getScaledBitmap(int resourceID, int width, int height) {
		Resources res = MainActivity.context.getResources();
		Bitmap bm = NoDensityLoader.decodeFromResource(res, resourceID);
		return getScaledBitmap(bm, width, height);
	}

	public static Bitmap scaleToFullScreen(int resourceID) {
		Resources res = MainActivity.context.getResources();
		Bitmap bm = NoDensityLoader.decodeFromResource(res, resourceID);
		float scaleX = ScreenManager.screenWidth / (float)bm.getWidth();
		float scaleY = ScreenManager.screenHeight / (float)bm.getHeight();
		// The larger factor makes the image cover the whole screen, cropping one axis: a 400x300
		// image on an 800x480 screen scales by 2 to 800x600.
		float scale = Math.max(scaleX, scaleY);
		if (scale != 1.f)
			bm = Bitmap.createScaledBitmap(bm, round(bm.getWidth() * scale), round(bm.getHeight() * scale), true);
		return bm;
	}

	public static Bitmap scaleToFillWidth(int resourceID, int fillWidth) {
		Resources res = MainActivity.context.getResources();
		Bitmap bm = NoDensityLoader.decodeFromResource(res, resourceID);
		float scale = (float)fillWidth / bm.getWidth();
		if (scale != 1.f)
			bm = Bitmap.createScaledBitmap(bm, round(bm.getWidth() * scale), round(bm.getHeight() * scale), true);
		return bm;
	}

	public static Bitmap scaleToFillHeight(int resourceID, int fillHeight) {
		Resources res = MainActivity.context.getResources();
		Bitmap bm = NoDensityLoader.decodeFromResource(res, resourceID);
		float scale = (float)fillHeight / bm.getHeight();
		if (scale != 1.f)
			bm = Bitmap.createScaledBitmap(bm, round(bm.getWidth() * scale), round(bm.getHeight() * scale), true);
		return bm;
	}

	public static Bitmap getScaledBitmap(Bitmap bm, int width, int height) {
		int w = bm.getWidth();
		int h = bm.getHeight();
		
		// Returns the same instance when the size already matches, so callers can't assume a new
		// bitmap.
		if (width != w || height != h) {
			bm = Bitmap.createScaledBitmap(bm, width, height, true);
		}
		
		return bm;
	}

	public static Bitmap mergeBitmaps(Bitmap front, Bitmap back) {
		// Makes a copy of the back image
		Bitmap bm = copyBitmap(back);
		// Drawing onto a copy leaves back unchanged; front goes at the top-left without scaling.
		Canvas c = new Canvas(bm);
		c.drawBitmap(front, 0, 0, null);
		return bm;
	}
	
	static Vector<String> wrapText(String text, Typeface font, float size, float pixels) {
        Paint p = new Paint();
        p.setTypeface(font);
        p.setTextSize(size);
		// String.split drops trailing empty strings, so trailing newlines add no lines, while
		// empty inner lines are kept as blank entries.
		String[] crLines = text.split("\n");
		Vector<String> lines = new Vector<String>();
		for (int i = 0; i < crLines.length; i++) {
			if (crLines[i].length() == 0) lines.add("");
			while (crLines[i].length() > 0) {
				
				// count how many characters fit within the given line length.
				int charCount = p.breakText(crLines[i], true, pixels, null);
				// When breakText stops short of the end, the cut moves back to just after the last
				// space, keeping that space on this line so the next line starts on the word; with
				// no space the word is broken mid-way.
				if (charCount < crLines[i].length()) {
					// back up to the nearest whitespace.
					int k = charCount - 1;
					while (k >= 0 && crLines[i].charAt(k) != ' ')
						k--;
					
					// if there was whitespace found, wrap there.
					if (k >= 0) 
						charCount = k + 1;
				}
				lines.add(crLines[i].substring(0, charCount));
				crLines[i] = crLines[i].substring(charCount);
			}
		}		
		
		return lines;
	}
	
	public static String formatTime(int milliseconds) {
		int min = milliseconds / 60000;
		// Leftover milliseconds are truncated and minutes are not padded: 125000 gives "2:05".
		int sec = (milliseconds - min * 60000) / 1000;
		StringBuilder builder = new StringBuilder();
		builder.append(min);
		builder.append(":").append(sec < 10 ? "0" : "").append(sec);
		return builder.toString();
	}

}
