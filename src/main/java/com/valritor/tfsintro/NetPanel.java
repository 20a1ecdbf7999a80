/*
 * Shows a vertical column of numbered net buttons on a panel sprite and tracks the charge level of
 * each one: 0 uncharged, 1 half charged, READY, or ACTIVATED. chargeNets fills the buttons one
 * step at a time in order. A tap toggles a ready button into ACTIVATED and drops any other
 * activated button back to READY, and the scene's touchMode follows that choice. Every status
 * change goes through setButtonStatus, which keeps each button's bitmap and pulse animation in
 * step with buttonStatus. deactivate makes touch handling ignore events until activate is called.
 */
package com.valritor.tfsintro;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;

import com.valritor.nuts.Button;
import com.valritor.nuts.Label;
import com.valritor.nuts.Sprite;
import com.valritor.nuts.Utilities;
import com.valritor.nuts.actions.PulseAction;

public class NetPanel extends Sprite {
	private static final int INACTIVE 			= 0;
	private static final int READY 				= 2;
	private static final int ACTIVATED 			= 3;
	public static final int[] netPanelHeight	= new int[] {0, 42, 81, 121, 160};
	public static final int[] bgBitmapIDs		= new int[] {R.drawable.foreground_b_1, R.drawable.foreground_b_3, 
																R.drawable.foreground_b_8, R.drawable.foreground_b_9};
	public static final int[] buttonBitmapIDs	= new int[] {R.drawable.shoot_button_unactive, 
																R.drawable.shoot_button_half_active, R.drawable.shoot_button_active};
	
	/**
	 * Indexed by charge status 0 to 2, so it needs at least three entries; entry 0 also gives the
	 * button size used for layout.
	 */
	private Bitmap[] buttonBitmaps;
	
	private Button 	  	buttons[]		= new Button[4];
	private int			buttonCount;
	// state of the netPanel
	private int 		buttonStatus[] 	= new int[4];
	private boolean 	panelPaused		= false;
	
	
	public NetPanel(Bitmap bm, Bitmap[] buttonBitmaps, int buttonCount) {
		super(bm);
		this.buttonCount = buttonCount;
		this.buttonBitmaps = buttonBitmaps;
		Label label;
		Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
		// Splits the space left after the buttons into buttonCount + 2 equal gaps. Each button
		// takes one gap above it, which leaves two gaps below the last one: with panel height H,
		// button height h and two buttons, the centers fall at m + 0.5h and 2m + 1.5h, where m =
		// (H - 2h) / 4.
		float margin = (this.getHeight() - buttonBitmaps[0].getHeight() * buttonCount) / (buttonCount + 2);
		// Holds four labels, matching the four-slot buttons and buttonStatus arrays, so a
		// buttonCount above four throws ArrayIndexOutOfBoundsException.
		int[] netNumbers = new int[] {1, 3, 8, 9};
		
		for (int i = 0; i < buttonCount; i++) {
			Button button =  new Button(buttonBitmaps[0]);
			
			// set number to the button
			label = new Label(""+netNumbers[i], font, Utilities.round(16*GameScene.panelScale), Color.BLACK);
			label.setPosition(button.getWidth()*0.65f, button.getHeight()*0.70f);
			button.addChild(label);
			
			// buttons are stacked vertically with equal margins between them
			button.setPosition(this.getWidth() / 2, (i + 1) * margin + (i + 0.5f)*button.getHeight());
			buttons[i] = button;
			addChild(button);
		}
	}
	
	/**
	 * Advances only the first button below READY, by one step per call, so buttons fill top to
	 * bottom and each needs two calls. With two buttons, four calls make both READY and later
	 * calls change nothing; an ACTIVATED button counts as charged.
	 */
	public void chargeNets() {
		for (int i = 0; i < buttonCount; i++) {
			if (buttonStatus[i] < READY) {
				setButtonStatus(i, buttonStatus[i] + 1);
				return;
			}
		}
	}

	/**
	 * Returns the highest-index READY button, or -1; ACTIVATED buttons are not counted.
	 */
	public int getBestNet() {
		for (int i = buttonCount-1; i >= 0; i--) {
			if (buttonStatus[i] == READY)
				return i;
		}
		return -1;
	}
	
	public void dischargeNets() {
		for (int i = 0; i < buttonCount; i++) {
			setButtonStatus(i, INACTIVE);
		}
	}
	
	public int getActivatedIndex() {
		for (int i = 0; i < buttonCount; i++) {
			if (buttonStatus[i] == ACTIVATED)
				return i;
		}
		return -1;
	}
	
	public boolean processDownEventAt(float x, float y) {
		if (panelPaused == false) {
			for(int i = 0; i < buttonCount; i++)
				buttons[i].receivedDownEventAt(x, y);
			// Returns true whenever the panel is not paused, even if no button was hit, so the
			// event counts as consumed.
			return true;
		}
		return false;
	}
	
	public boolean processUpEventAt(float x, float y) {
		if (panelPaused == false) {
			for(int i = 0; i < buttonCount; i++) {
				// touchMode gets the button index only if the tap left it ACTIVATED. A tap that
				// deactivates it, or hits an uncharged button, sets TOUCH_NORMAL.
				if (buttons[i].receivedUpEventAt(x, y)) {
					activateButton(i);
					GameScene scene = ((GameScene) this.scene);
					if (buttonStatus[i] == ACTIVATED)
						scene.touchMode = i;
					else 
						scene.touchMode = GameScene.TOUCH_NORMAL;
				}
			}
			return true;
		}
		return false;
	}
	
	// toggles corresponding button and turns off the rest
	private void activateButton(int index) {
		// An uncharged or half-charged button keeps its status, but the loop below still returns
		// any activated button to READY.
		if (buttonStatus[index] == ACTIVATED) {
			setButtonStatus(index, READY);
		} else if (buttonStatus[index] == READY) {
			setButtonStatus(index, ACTIVATED);
		}
		for (int i = 0; i < buttonCount; i++) {
			if ((i != index) && (buttonStatus[i] == ACTIVATED))
				setButtonStatus(i, READY);
		}
	}
	
	// sets buttonStatus and animates it
	private void setButtonStatus(int index, int status) {
		// Skipping an unchanged status keeps a second pulse action from stacking on a button that
		// is already activated.
		if (status == buttonStatus[index])
			return;
		
		buttonStatus[index] = status;
		// Levels below ACTIVATED pick their bitmap by status and stop any pulse; ACTIVATED keeps
		// the READY bitmap and only adds the pulse.
		if (status < ACTIVATED) {
			buttons[index].setBitmap(buttonBitmaps[status]);
			buttons[index].removeAllActions();
			buttons[index].setOpacity(255f);
		} else {
			buttons[index].addAction(new PulseAction(250, 0, 127, null));
		}
	}
	
	public void activate() {
		panelPaused = false;
	}
	
	public void deactivate() {
		panelPaused = true;
	}

}
