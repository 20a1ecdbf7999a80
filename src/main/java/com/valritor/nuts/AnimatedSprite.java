package com.valritor.nuts;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * {@link Node} extension to handle a {@link SpriteSheet}.
 * 
 */
public class AnimatedSprite extends Node {

//
// static data
// ------------------------------------------------------------------------

    // singleton action for all animated sprites
    protected static AnimationAction animationAction = new AnimationAction();

//
// private data
// --------------------------------------------------------------------------

    /** As indicated in the constructor of the {@link SpriteSheet} used */
    protected SpriteSheet spriteSheet;

    /** frame from which animation will start */
    int firstFrame = 0;

    /** flag to indicate if the animation will be looped */
    boolean isLooping = true;

    /** flag to indicate if the animation will be restored when finished */
    boolean mustRestoreOriginal = false;

    /** delay, in ms, between two frames of the animation */
    float frameDelay;

    /** current frame of the animation */
    int frameIndex = firstFrame;

    /** rect representing the source bitmap */
    protected Rect src = new Rect();

    /** rect representing the destination drawing area */
    protected RectF dst = new RectF();

    /** time, in ms, ellapsed since last frame */
    int elapsedTime = 0;

    /** flag to indicate whether animation has finished */
    boolean finished = false;

//
// init & cleanup
// ------------------------------------------------------------------------

    /**
     * Specifies a sprite sheet and other animation-related parameters. The
     * bitmap and frame-rate can be changed later.
     * 
     * @param spriteSheet is the {@link SpriteSheet} to be animated
     * @param firstFrame is the index of a sprite from which animation will
     *            start (if a sprite has been inverted, it will also be displayed
     *            inverted without having to set it)
     * @param loop is set to true to have the animation looped
     * @param restoreOriginal is set to true to have the original sprite restored
     *            after animation ends
     */
    public AnimatedSprite(SpriteSheet spriteSheet, float fps, int firstFrame,
            boolean loop, boolean restoreOriginal) {

        // Only this constructor registers the animation action; a sprite built with the empty
        // constructor has no action added, so it does not animate on its own.
        super();
        setBitmap(spriteSheet, fps, firstFrame, loop, restoreOriginal);
        // One stateless action is shared by every animated sprite. Per-sprite timing and frame
        // state live on the sprite, so sharing it is harmless.
        addAction(animationAction);
    }

    /**
     * Empty constructor. Using it involves that all initialisation is
     * made through {@link AnimatedSprite#setBitmap(SpriteSheet, float, int, boolean, boolean)}.
     */
    public AnimatedSprite() {

        super();
    }

//
// getters and setters
// --------------------------------------------------------------------------

    /**
     * Sets the desired fps.
     * 
     * @param fps is the new desired frame rate
     */
    public void setFPS(float fps) {

        // Converts frames per second to milliseconds per frame, e.g. 12.5 fps gives 80 ms. A float
        // fps of 0 gives an infinite delay, so the frame never advances.
        this.frameDelay = 1000f / fps;
    }

    /**
     * Gets the fps configured for this {@link AnimatedSprite}.
     * 
     * @return current frame rate
     */
    public float getFPS() {

        return 1000f / this.frameDelay;
    }

    /**
     * Frames are numbered row by row across the sheet. With 4 columns, frame 6 is column 2, row 1,
     * or column 1 when mirrorX is set. Only the source rect's origin moves; its size comes from
     * setBitmap.
     */
    private void setFrame(int frame) {

        this.frameIndex = frame;
        int x = frame % spriteSheet.columnCount;
        if (spriteSheet.mirrorX) {
            x = spriteSheet.columnCount - x - 1;
        }
        int y = frame / spriteSheet.columnCount;
        this.src.offsetTo(x * spriteSheet.spriteWidth, y * spriteSheet.spriteHeight);
    }

//
// public methods
// --------------------------------------------------------------------------

    /**
     * Initialisates this {@link AnimatedSprite} with the
     * {@link SpriteSheet} to be used and other animation-related parameters.
     * 
     * @param spriteSheet is the {@link SpriteSheet} to be animated
     * @param firstFrame is the index of a sprite from which animation will
     *            start (if a sprite has been inverted, it will also be displayed
     *            inverted without having to set it)
     * @param loop is set to true to have the animation looped
     * @param restoreOriginal is set to true to have the original sprite restored
     *            after animation ends
     */
    public void setBitmap(SpriteSheet spriteSheet, float fps, int firstFrame,
            boolean loop, boolean restoreOriginal) {

        // set src/dst rects
        this.src.set(0, 0, spriteSheet.spriteWidth, spriteSheet.spriteHeight);
        this.dst.set(0, 0, spriteSheet.spriteWidth, spriteSheet.spriteHeight);

        // update spriteSheet
        if (spriteSheet != null) {
            synchronized(spriteSheet) {
                this.spriteSheet = spriteSheet;
            }
        }
        else {
            this.spriteSheet = spriteSheet;
        }
        setSize(spriteSheet.spriteWidth, spriteSheet.spriteHeight);

        // initialise animation-related variables
        this.firstFrame = firstFrame;
        // setFrame reads this.spriteSheet, so the sheet must be stored before this call.
        setFrame(firstFrame);
        setFPS(fps);
        this.isLooping = loop;
        this.mustRestoreOriginal = restoreOriginal;
    }

    @Override
    public void draw(Canvas graphics) {

        if (visible) {
            Node viewport = scene.viewport;
            // Screen position is the scene position relative to the viewport, in pixels.
            float screenX = getSceneX() - viewport.getSceneX();
            float screenY = getSceneY() - viewport.getSceneY();

            // convert to top left coordinates for drawing
            float left = screenX - anchorX * spriteSheet.spriteWidth;
            // Anchors are fractions of the sprite size. With anchorX 0.5 and a 32 px wide sprite,
            // the left edge is screenX - 16.
            float top = screenY - anchorY * spriteSheet.spriteHeight;

            // skip draw if bitmap not visible
            if (left + spriteSheet.spriteWidth * 2 < 0 || top + spriteSheet.spriteHeight * 2 < 0 || left
                    - spriteSheet.spriteWidth > ScreenManager.screenWidth || top - spriteSheet.spriteHeight > ScreenManager.screenHeight) {
                // Culled only when the left edge is more than two sprite sizes before the screen,
                // or more than one sprite size past its far edge. Near the edges it is still
                // drawn.
                return;
            }
            this.dst.offsetTo(left, top);

            Paint paint = ScreenManager.paint;
            // The paint is shared by all nodes, so its alpha is saved here and restored at the end
            // of the method.
            int alpha = paint.getAlpha();
            paint.setAlpha(Utilities.round(getOpacity()));
            // Untransformed sprites skip the canvas save, restore and matrix changes.
            if (sceneAngle == 0f && getScale() == 1f) {
                graphics.drawBitmap(
                        spriteSheet.bitmap,
                        src,
                        dst,
                        paint);
                super.draw(graphics);
            }
            else {
                graphics.save();
                boolean filter = paint.isFilterBitmap();
                boolean aa = paint.isAntiAlias();
                // Filtering and anti-aliasing are enabled only for rotated or scaled draws, then
                // reset to their previous values.
                paint.setFilterBitmap(true);
                paint.setAntiAlias(true);

                if (sceneAngle != 0f) {
                    // Rotation and scale pivot on the anchor point on screen, not on the top-left
                    // corner.
                    graphics.rotate(sceneAngle, screenX, screenY);
                }
                if (getScale() != 1f) {
                    graphics.scale(getScale(), getScale(), screenX, screenY);
                }
                graphics.drawBitmap(
                        spriteSheet.bitmap,
                        src,
                        dst,
                        paint);
                paint.setAntiAlias(aa);
                paint.setFilterBitmap(filter);
                // Called before restore, so super.draw runs under the same rotation and scale.
                super.draw(graphics);
                graphics.restore();
            }
            paint.setAlpha(alpha);
        }
    }

    /*
     * Changes current frame to the next one, depending on the animation
     * direction and whether animation should be looped. It sets the
     * finished flag when animation ends or restores the first frame when
     * mustRestoreOriginal is set.
     */
    private void changeFrame() {

        int frameIndex = this.frameIndex;
        // A reverse sheet steps backwards through the frames.
        frameIndex += spriteSheet.reverse ? -1 : 1;

        // handle lower edge
        if (frameIndex < 0) {

            // if animation must be looped
            if (isLooping) {
                // Going back past frame 0 on a loop wraps to the last frame.
                frameIndex = spriteSheet.frameCount - 1;
            }
            else {
                this.finished = true;
                // if original sprite must be restored once animation ends
                if (mustRestoreOriginal) {
                    frameIndex = firstFrame;
                }
                else {
                    frameIndex = 0;
                }
            }
        }

        // handle upper edge
        if (frameIndex >= spriteSheet.frameCount) {

            // Non-looping sprites set finished. They stay on the edge frame, e.g. frame 7 of 8,
            // unless the first frame must be restored.
            if (isLooping) {
                frameIndex = 0;
            }
            else {
                this.finished = true;
                if (mustRestoreOriginal) {
                    frameIndex = firstFrame;
                }
                else {
                    frameIndex = spriteSheet.frameCount - 1;
                }
            }
        }
        setFrame(frameIndex);
    }

//
// nested types
// --------------------------------------------------------------------------

    private static class AnimationAction extends Action {

        @Override
        protected boolean isDone(Node target, int dt) {

            // A looping sprite never sets finished, so its action is never done.
            return ((AnimatedSprite) target).finished;
        }

        @Override
        protected void step(Node target, int dt) {

            AnimatedSprite s = (AnimatedSprite) target;

            // add frame increment to elapsed time
            s.elapsedTime += dt;
            // The counter resets to 0 instead of subtracting the delay. At most one frame advances
            // per step, and the leftover time is dropped: 80 ms delay, 100 ms dt gives one frame
            // and loses 20 ms.
            if (s.elapsedTime >= s.frameDelay) {
                // reset elapsed time
                s.elapsedTime = 0;
                s.changeFrame();
            }
        }
    }
}
