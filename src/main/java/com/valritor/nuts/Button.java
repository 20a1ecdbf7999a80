package com.valritor.nuts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Specific {@link Sprite} extension with additional functionality to easily
 * handle raw touch screen events. It also may function as a label, producing a
 * bitmap from a {@link String} instead of taking an image.
 * 
 */
public class Button extends Sprite {

//
// static data
// ------------------------------------------------------------------------

    /** value indicating that no sound (not even default) will be emitted */
    public static final int NO_SOUND = -1;

    /** translation offset to emulate a pressing animation */
    private static final float pressOffset = 2;

    /** default sound to be played when any button gets pressed */
    private static int DEFAULT_SOUND = NO_SOUND;

//
// private data
// ------------------------------------------------------------------------

    /**
     * when set to false, the button will not respond to
     * {@link Button#receivedDownEventAt(float, float)}/
     * {@link Button#receivedUpEventAt(float, float)}
     */
    private boolean enabled = true;

    /**
     * indicates whether the button is currently pressed or not (it changes on
     * {@link Button#receivedDownEventAt(float, float)}/{@link Button#receivedUpEventAt(float, float)}
     */
    private boolean pressed = false;

    /**
     * Extra margin added around the hit area; 0 means the exact bounds.
     */
    private float padding = 0;

    // sound to be played on press (if different from NO_SOUND)
    private int sound = DEFAULT_SOUND;

    // paint used to draw the string
    private Paint p = new Paint();

//
// init & cleanup
// ------------------------------------------------------------------------

    public Button() {

    }

    /**
     * @param image is the Bitmap to use to draw this button
     */
    public Button(Bitmap image) {

        super();
        setBitmap(image);
    }

    /**
     * Creates a button with a String-generated Bitmap.
     * 
     * @param text is a string to be rendered as the button's bitmap
     * @param font is the Typeface used to render the text
     * @param fontSize is the size of the font
     * @param fontColor is the color of the font
     */
    public Button(String text, Typeface font, int fontSize, int fontColor) {

        super();

        p.setTypeface(font);
        p.setTextSize(fontSize);
        p.setColor(fontColor);
        p.setAntiAlias(true);

        // render string as bitmap
        setString(text);
    }

    public Button(float x, float y, Bitmap image) {

        this(image);
        setPosition(x, y);
    }

    public Button(float x, float y, String text, Typeface font, int fontSize, int fontColor) {

        this(text, font, fontSize, fontColor);
        setPosition(x, y);
    }

//
// getters and setters
// --------------------------------------------------------------------------

    public void setString(String text) {

        // create bitmap from text
        int width = (int) p.measureText(text) + 1;
        // Size is the measured text plus 1 px. The baseline sits at -ascent so the tallest glyphs
        // start at the top row, e.g. ascent -20 and descent 5 give height 26 and baseline 20.
        int height = (int) (p.descent() - p.ascent()) + 1;
        Bitmap bm = Bitmap.createBitmap(
                width,
                height,
                Bitmap.Config.ARGB_8888);
        Canvas graphics = new Canvas(bm);
        graphics.drawText(
                text,
                0f,
                -p.ascent(),
                p);
        setBitmap(bm);
    }

    /**
     * @param padding extends tests on events with values greater than 0
     */
    public void setTouchPadding(float padding) {

        this.padding = padding;
    }

    public boolean isEnabled() {

        return this.enabled;
    }

    /**
     * @param isEnabled set whether this {@link Button} can respond to events
     *            through {@link Button#receivedDownEventAt(float, float)}/
     *            {@link Button#receivedUpEventAt(float, float)}
     */
    public void setEnabled(boolean isEnabled) {

        this.enabled = isEnabled;
        // Disabled buttons are drawn at about half opacity.
        setOpacity(isEnabled ? 0xff : 0x7f);
    }

    private boolean isTouched(float x, float y) {

        // Hidden or disabled buttons never register a touch.
        return visible && this.enabled && containsPoint(x, y, this.padding);
    }

//
// public methods
// --------------------------------------------------------------------------

    /**
     * Sets the index of the default sound to get played when any button is
     * pressed.
     * 
     * @param sound is the index of the default sound to be played
     */
    public static void setDefaultSound(int sound) {

        DEFAULT_SOUND = sound;
    }

    /**
     * Sets the index of the sound to get played when this button is pressed.
     * 
     * @param sound is the index of the sound to get played when this button
     *            gets pressed
     */
    public void setSound(int sound) {

        this.sound = sound;
    }

    /**
     * @param isPressed set whether this {@link Button} will act as if it were
     *            pressed
     */
    public void setPressed(boolean isPressed) {

        // Acts only on a state change, so the offset is applied once per press and undone once per
        // release. The sound plays only on press.
        if (this.pressed != isPressed) {
            if (isPressed && sound != NO_SOUND) {
                SoundFactory.playSound(sound);
            }
            this.pressed = isPressed;
            float difference = isPressed ? pressOffset : -pressOffset;
            // Pressing shifts the button 2 px right and down; releasing shifts it back by the same
            // amount.
            setPosition(x + difference, y + difference);
        }
    }

    public boolean receivedDownEventAt(float x, float y) {

        // check collision and set pressed state
        boolean pressed = isTouched(x, y);
        // A touch outside also runs setPressed(false), which does nothing when the button was not
        // pressed.
        setPressed(pressed);
        return pressed;
    }

    public boolean receivedUpEventAt(float x, float y) {

        // A release counts only if the press began on this button and the finger is still inside.
        // A release outside still clears the pressed state.
        boolean released = this.pressed && isTouched(x, y);
        if (this.pressed) {
            setPressed(false);
        }
        return released;
    }
}
