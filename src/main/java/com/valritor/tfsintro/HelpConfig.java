/*
 * Holds one help step's settings: text, delay, arrow angle and position (defaulting to the centre,
 * 0.5 and 0.5), the object pointed at and which input is allowed, with string tags mapped to their
 * integer codes.
 */
package com.valritor.tfsintro;

public final class HelpConfig {
	static final int OBJECT_NONE = 0;
	static final int OBJECT_BOARD = 1;
	static final int OBJECT_LEFT_PANEL = 2;
	static final int OBJECT_LEFT_NET_PANEL = 3;
	static final String[] pointObjectTag = new String[] {"none", "board", "left_panel", "left_net_panel"};
	
	static final int INPUT_NONE = 0;
	static final int INPUT_OBJECT = 1;
	static final String[] allowedInputTag = new String[] {"none", "object"};

	int textID;
	String text;
	float delay;
	
	int arrowAngle;
	float positionX, positionY;
	
	int pointObject;
	int objectRow, objectColumn;
	float objectOffsetX, objectOffsetY;
	
	int allowedInput;

	public HelpConfig() {
		positionX = .5f;
		positionY = .5f;

		pointObject=OBJECT_NONE;
		allowedInput=INPUT_NONE;
	}
	
	/**
	 * Sets the code to the index of the matching tag; an unknown or null string leaves the
	 * previous value unchanged.
	 */
	void setPointObject(String object) {
		for (int i=0; i<pointObjectTag.length; i++) {
			if (pointObjectTag[i].equals(object)) {
				pointObject = i;
				break;
			}
		}
	}

	void setAllowedInput(String input) {
		for (int i=0; i<allowedInputTag.length; i++) {
			if (allowedInputTag[i].equals(input)) {
				allowedInput = i;
				break;
			}
		}
	}
}
