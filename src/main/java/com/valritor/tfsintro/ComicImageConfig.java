/*
 * Holds one comic image's layout, parsed from strings of space-separated integers in the design
 * units that ComicScene scales. It covers position, source rect, text positions keyed by text id,
 * move target, a replacing final image and nested child images. ComicScene reads the
 * package-private fields directly.
 */
package com.valritor.tfsintro;

import android.graphics.Rect;

import java.util.Hashtable;
import java.util.Vector;

public class ComicImageConfig {
	int imageID;
	int[] imagePos = new int[2];
	Rect srcRect = new Rect();
	Hashtable<Integer, int[]> textPos;
	int[] destPos;
	float moveSpeed;
	boolean isPhrase = false;
	Vector<ComicImageConfig> childConfigs;
	int[] finalImagePos;
	int finalImageID;
	
	public void setImagePos(String pos) {
		this.imagePos = arrayFromString(pos);
	}
	
	public void setDestPos(String pos) {
		this.destPos = arrayFromString(pos);
	}
	
	public void setFinalPos(String pos) {
		this.finalImagePos = arrayFromString(pos);
	}
	
	public void setImageRect(String rect) {
		int[] r = arrayFromString(rect);
		this.srcRect.set(r[0], r[1], r[2], r[3]);
	}
	
	public void addText(String id, String pos) {
		if (textPos == null) {
			textPos = new Hashtable<Integer, int[]>();
		}
		textPos.put(Integer.parseInt(id), arrayFromString(pos));
	}
	
	public void addChildConfig(ComicImageConfig config) {
		if (childConfigs == null) {
			childConfigs = new Vector<ComicImageConfig>();
		}
		childConfigs.addElement(config);
	}

	/**
	 * Splits on single spaces, so "10 20" gives {10, 20}; a doubled space leaves an empty part and
	 * Integer.parseInt throws NumberFormatException.
	 */
	private int[] arrayFromString(String s) {
		String[] parts = s.split(" ");
		int[] res = new int[parts.length];
		for (int i = 0; i < res.length; i++) {
			res[i] = Integer.parseInt(parts[i]);
		}
		return res;
	}
	
}
