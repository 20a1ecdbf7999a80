package com.valritor.nuts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.Vector;

/**
 * This class allows to easily draw {@link String}s by generaing them as bitmaps
 * of a Sprite and handle it properly in every aspect. Unlike {@link Button},
 * whose main aim is touch handling, the main goal here is to be fast and
 * efficient.
 * 
 */
public class Label extends Sprite {

//
// private data
// ------------------------------------------------------------------------

    /**
     * paint used internally by this class to generate the sprite's bitmap
     * whenever necessary
     */
    private Paint p = new Paint();

    // flag to indicate if shadow must be drawn
    private boolean withShadow = false;

    // maximum width (generation will wrap the text in a vector if greater than 0)
    private float maxWidth = -1;

    // alignment of each line inside the bitmap (left if null)
    private Paint.Align align;

    // color of the shadow (if text is configured to draw it)
    private int shadowColor;

//
// init and cleanup
// ------------------------------------------------------------------------

    /**
     * Simplest constructor, which generates a Sprite with the corresponding
     * bitmap. Alignment will be left by default (generated text will have same
     * size of the bitmap, therefore).
     * 
     * @param value is the String to contain as bitmap
     * @param font is the Typeface whose format will be used
     * @param fontSize is the size of the font
     * @param fontColor is the Color of the font
     */
    public Label(String value, Typeface font, int fontSize, int fontColor) {

        super();
        makeLabel(value, font, fontSize, fontColor);
    }

    /**
     * Constructor to be used when wrapping is wanted (when the text is wider
     * than maxWidth). The wrapped lines are all drawn into the same bitmap.
     * 
     * @param value is the String to contain as bitmap
     * @param font is the Typeface whose format will be used
     * @param fontSize is the size of the font
     * @param fontColor is the Color of the font
     * @param maxWidth is the maximum line width before wrapping
     * @param align is the Align of the lines
     */
    public Label(String value, Typeface font, int fontSize, int fontColor,
            float maxWidth, Paint.Align align) {

        super();
        this.maxWidth = maxWidth;
        this.align = align;
        makeLabel(value, font, fontSize, fontColor);
    }

    /**
     * Simplest constructor with shadow, which generates a Sprite with the
     * corresponding bitmap.
     * 
     * @param value is the String to contain as bitmap
     * @param font is the Typeface whose format will be used
     * @param fontSize is the size of the font
     * @param fontColor is the Color of the font
     * @param shadowColor is the color of the shadow
     */
    public Label(String value, Typeface font, int fontSize, int fontColor,
            int shadowColor) {

        super();
        this.withShadow = true;
        this.shadowColor = shadowColor;
        makeLabel(value, font, fontSize, fontColor);
    }

    /**
     * Constructor with shadow to be used when wrapping is wanted (when the text
     * is wider than maxWidth). The wrapped lines are all drawn into the same
     * bitmap.
     * 
     * @param value is the String to contain as bitmap
     * @param font is the Typeface whose format will be used
     * @param fontSize is the size of the font
     * @param fontColor is the Color of the font
     * @param shadowColor of the shadow
     * @param maxWidth is the maximum line width before wrapping
     * @param align is the Align of the lines
     */
    public Label(String value, Typeface font, int fontSize, int fontColor,
            int shadowColor, float maxWidth, Paint.Align align) {

        super();
        this.maxWidth = maxWidth;
        this.align = align;
        this.withShadow = true;
        this.shadowColor = shadowColor;
        makeLabel(value, font, fontSize, fontColor);
    }

//
// protected methods
// ------------------------------------------------------------------------

    private void makeLabel(String value, Typeface font, int fontSize,
            int fontColor) {

        // configure paint
        p.setTypeface(font);
        // The paint is configured before setString because measuring and drawing depend on it.
        p.setTextSize(fontSize);
        p.setColor(fontColor);
        p.setAntiAlias(true);

        // generate texts and bitmap according to width and prev configuration
        setString(value);
    }
    
    /**
     * Wraps the text when necessary and regenerates this sprite's bitmap
     * (whose dimensions will depend on the text).
     * 
     * @param text is the String to contain as Bitmap
     */
    public void setString(String text) {

        // create texts according to maxWidth
        int offset = withShadow ? (int) (2f * ScreenManager.scaleFactor) : 1;
        // Margin added to each line's width and height. It is scaled by the screen factor when a
        // shadow is drawn.
        Vector<String> strings;
        // The default maxWidth of -1 disables wrapping, so the text stays on one line.
        if (maxWidth > 0) {
            strings = Utilities.wrapText(
                    text,
                    p.getTypeface(),
                    p.getTextSize(),
                    maxWidth);
        }
        else {
            strings = new Vector<String>();
            strings.add(text);
        }

        // get height according to reference font metrics
        float heightPerLine = p.descent() - p.ascent() + offset;
        // Example: ascent -20, descent 5 and offset 1 give 26 px per line, so 3 lines need 78 px.
        float width = 0;
        // get total height and width from text vector
        for (int i = 0; i < strings.size(); ++i) {
            // update width (text width + some pixels of margin)
            float stringWidth = p.measureText(strings.get(i)) + offset;
            if (stringWidth > width) {
                width = stringWidth;
            }
        }
        // Clamped to at least 1x1 because Bitmap.createBitmap rejects zero sizes, e.g. for an
        // empty string without margin.
        int bitmapWidth = Math.max(1, (int) Math.ceil(width));
        int bitmapHeight = Math.max(1, (int) Math.ceil(heightPerLine
                * strings.size()));
        Bitmap bm = Bitmap.createBitmap(
                bitmapWidth,
                bitmapHeight,
                Bitmap.Config.ARGB_8888);
        Canvas graphics = new Canvas(bm);

        float x = 0;
        if (align != null) {
            // The alignment stays set on the paint for later setString calls. It changes what x
            // means: centre or right edge instead of left edge.
            p.setTextAlign(align);
            if (align.equals(Paint.Align.CENTER)) {
                // Integer division: a width of 101 gives x = 50.
                x = bitmapWidth / 2;
            }
            if (align.equals(Paint.Align.RIGHT)) {
                x = bitmapWidth - 1;
            }
        }

        // now draw each of the string vector's texts
        float y = -p.ascent();
        // The first baseline is at -ascent, and each line moves down by heightPerLine.
        for (int i = 0; i < strings.size(); ++i) {
            if (withShadow) {
                // The shadow is drawn first, 1 px right and down, so the text covers it. The
                // colour is then restored for the text.
                int color = p.getColor();
                p.setColor(shadowColor);
                graphics.drawText(
                        strings.get(i),
                        x + 1,
                        y + 1,
                        p);
                p.setColor(color);
            }
            graphics.drawText(
                    strings.get(i),
                    x,
                    y,
                    p);
            // translate to next text drawing coordinates
            y += heightPerLine;
        }
        setBitmap(bm);
    }
}
