package com.valritor.tfsintro;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.valritor.nuts.Label;
import com.valritor.nuts.ScreenManager;
import com.valritor.nuts.SoundFactory;
import com.valritor.nuts.Sprite;
import com.valritor.nuts.Utilities;

public class MessageBox extends Sprite {
	static final int HELP = 0;
	static final int EXIT = 1;
	static final int REPLAY = 2;

	int id = HELP;
	private Label textLabel;
	public MessageBox(String text, int id) {
		super(Utilities.getScaledBitmap(R.drawable.help_bg));
		textLabel = new Label(text,Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC),
							Utilities.round(18*ScreenManager.scaleFactor),Color.BLACK,getWidth()*0.80f,Paint.Align.CENTER);
		textLabel.setPosition(getWidth()/2,getHeight()*0.43f);
		addChild(textLabel);
		this.id = id;
	}
	
	public void setText(String text) {
		textLabel.setString(text);
	}
	
	/**
	 * The hit area is a square with a half-side of 15% of the box height. It is centered on the
	 * box's x and 0.37 of the height from its y center. A hit plays the click sound.
	 */
	public boolean buttonContains(float oX, float oY) {
		float dX = Math.abs(oX-getSceneX());
		float dY = Math.abs( oY - getSceneY() -getHeight()*0.37f);
		float dimension = 0.15f*getHeight();
		if( dX < dimension && dY < dimension) {
			SoundFactory.playSound(GameActivity.SOUND_CLICK);
			return true;
		}
		return false;
	}
}
