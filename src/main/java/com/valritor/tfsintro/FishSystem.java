/*
 * Runs a background-sized scene layer with up to ten sprites that swim across the visible screen
 * window, an optional foreground sprite at z 85, and a bubble particle system at z 84 that follows
 * touches. spawnFish adds a Fish whose MoveToAction reports back to this node through
 * onActionComplete, which removes the fish on arrival or resumes its swim when a SPRINT_TIMER
 * timer ends. wrapUp sends every fish to its destination within one second and sets closing, which
 * stops new spawns and timer resumes. Down, move and up touch events position, start and stop the
 * bubbles and show or fade a hint label.
 */
package com.valritor.tfsintro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.valritor.nuts.Action;
import com.valritor.nuts.ActionCallback;
import com.valritor.nuts.AnimatedSprite;
import com.valritor.nuts.Label;
import com.valritor.nuts.Node;
import com.valritor.nuts.ParticleSystem;
import com.valritor.nuts.ScreenManager;
import com.valritor.nuts.SoundFactory;
import com.valritor.nuts.Sprite;
import com.valritor.nuts.SpriteSheet;
import com.valritor.nuts.Utilities;
import com.valritor.nuts.actions.FadeAction;
import com.valritor.nuts.actions.MoveToAction;
import com.valritor.nuts.actions.TimerAction;

import java.util.Hashtable;
import java.util.Vector;

public class FishSystem extends Node implements ActionCallback {
    private static final int SPRINT_TIMER = 1;
    private static final int MAX_FISH_COUNT = 10;
    /**
     * Fish currently in the scene; its size is checked against MAX_FISH_COUNT before spawning.
     */
    private Vector<Fish> scool;
    private float visibleX, visibleY;
    private Hashtable<Integer, SpriteSheet> cachedSpriteSheets;
    private boolean closing;
    private Label message;
    private ParticleSystem bubbleSystem;

    private final int[] bitmapIDs = {R.drawable.rak, R.drawable.yellow, R.drawable.yellow_tang};

    public FishSystem(int foregroundId, float bgWidth, float bgHeight) {
        scool = new Vector<Fish>();
        closing = false;
        cachedSpriteSheets = new Hashtable<Integer, SpriteSheet>();
        // Offset of the screen-sized window centred in the background, e.g. a 1000-wide background
        // on a 720-wide screen gives visibleX 140.
        visibleX = (bgWidth - ScreenManager.screenWidth) / 2;
        visibleY = (bgHeight - ScreenManager.screenHeight) / 2;
        setSize(bgWidth, bgHeight);
        // An id of -1 means no foreground; otherwise it is scaled to the background width and
        // anchored bottom-left on the background's bottom edge.
        if (foregroundId != -1) {
            Bitmap fgBitmap = Utilities.scaleToFillWidth(foregroundId, Utilities.round(bgWidth));
            Sprite fg = new Sprite(fgBitmap);
            fg.setAnchorPoint(0, 1);
            fg.setPosition(0, bgHeight);
            addChild(fg, 85);
        }
        cacheSpriteSheets();
        addBubbleSystem();
    }

    private void addBubbleSystem() {
        if (bubbleSystem == null ) {
            bubbleSystem = new ParticleSystem(
                    Utilities.getScaledBitmap(R.drawable.bubble), 10, 20, 3000, 200);
            // X scatter, Y scatter
            float scatter = 30 * ScreenManager.scaleFactor;
            bubbleSystem.setScatter(scatter, scatter);
            bubbleSystem.setSpeed(0, -100 * ScreenManager.scaleFactor, 30 * ScreenManager.scaleFactor, 20 * ScreenManager.scaleFactor);
            // X gravity, Y gravity
            bubbleSystem.setGravity(0, -30 * ScreenManager.scaleFactor);
            // minSize, maxSize
            float size = 15 * ScreenManager.scaleFactor;
            bubbleSystem.setParticleSize(size, size);
            float growthRate = 5 * ScreenManager.scaleFactor;
            bubbleSystem.setGrowthRate(growthRate, growthRate);
            bubbleSystem.setFadeRate(-80);
            // Bubbles stay off until onDownEvent activates them.
            bubbleSystem.deactivate();
            addChild(bubbleSystem, 84);
        }
    }

    public void spawnFish() {
        // Spawning stops at ten fish and once wrapUp has set closing.
        if (scool.size() < MAX_FISH_COUNT && !closing) {
            Fish fish = new Fish(this);
            addChild(fish, fish.suggestedZ);
            scool.addElement(fish);
        }
    }

    /**
     * Animated sprite that picks a random sheet, size, speed and direction and swims in a straight
     * line across the visible window.
     */
    private class Fish extends AnimatedSprite {
        int suggestedZ;
        boolean flipX;
        Action action;
        ActionCallback ocean;
        float speed;
        float dstX, dstY;

        public Fish(ActionCallback ocean) {
            this.suggestedZ = 0;
            this.flipX = false;
            this.ocean = ocean;
            // Random direction: flipped fish swim right to left and are drawn mirrored.
            flipX = Utilities.random.nextInt(2) == 1;
            int type = Utilities.random.nextInt(3);
            float scale = 0.7f + Utilities.random.nextFloat() * 0.3f;
            int time = Utilities.random.nextInt(35000) + 20000;
            // Integer division before subtraction, so the animation slows for longer trips: time
            // 20000 gives 400000/65000 = 6 and fps 24, time 54999 gives 16 and fps 14.
            float fps = 30 - time * 20 / 65000;
            // Smaller fish take longer: 5000/scale adds about 7142 ms at scale 0.7 and 5000 ms at
            // scale 1.
            time += 5000 / scale;
            // Larger, faster fish sit higher in the draw order: scale 1 with time 25000 gives 100
            // - 5 = 95, above the foreground at 85; scale 0.7 with time 62141 gives 70 - 12 = 58.
            suggestedZ = (int)(100 * scale) - time / 5000;
            setScale(scale);
            setBitmap(cachedSpriteSheets.get(type), fps, 0, true, false);
            addAction(animationAction);
            // Start height lies inside the visible window with one fish height of margin at top
            // and bottom.
            float srcY = visibleY + this.getHeight() + Utilities.random.nextFloat() * (ScreenManager.screenHeight - 2 * this.getHeight());
            // Vertical drift of up to two fish heights up or down over the whole trip.
            float dy = 4 * getHeight() * (Utilities.random.nextFloat() - 0.5f);
            dstY = srcY + dy;
            // Starts one fish width left of the visible window and ends one width right of it, so
            // the fish enters and leaves fully off screen.
            float srcX = visibleX - this.getWidth();
            dstX = visibleX + ScreenManager.screenWidth + this.getWidth();
            if (flipX) {
                float tmp = srcX;
                srcX = dstX;
                dstX = tmp;
            }
            setPosition(srcX, srcY);
            // Tilts the sprite to match its path: 90 degrees minus atan2(|dx|, dy) is the slope
            // angle, e.g. 0 when dy is 0.
            sceneAngle = (float)Math.toDegrees(Math.PI/2 - Math.atan2(Math.abs(dstX - srcX), dy));
            replaceAction(new MoveToAction(srcX, srcY, dstX, dstY, time, ocean));
            // Pixels per millisecond, kept so resumeSwim can restart at the same pace.
            speed = Utilities.distanceBetween(srcX, srcY, dstX, dstY) / time;
        }

        /**
         * Tracks only one movement action at a time so a new move cancels the previous one.
         */
        public void replaceAction(Action action) {
            removeAction(this.action);
            this.action = action;
            addAction(action);
        }

        public void resumeSwim() {
            // Remaining duration is remaining distance over the stored speed, e.g. 300 px left at
            // 0.05 px/ms gives 6000 ms.
            float dist = Utilities.distanceBetween(this.getX(), this.getY(), dstX, dstY);
            replaceAction(new MoveToAction(this.getX(), this.getY(),
                    dstX, dstY, (int)(dist/speed), ocean));
        }

        public void draw(Canvas graphics) {
            if (this.visible) {
                Node viewport = scene.viewport;
                float viewX = this.getSceneX() - viewport.getSceneX();
                float viewY = this.getSceneY() - viewport.getSceneY();
                float bitmapX = viewX - this.anchorX * this.spriteSheet.spriteWidth;
                float bitmapY = viewY - this.anchorY * this.spriteSheet.spriteHeight;
                // Skips drawing when the bitmap is more than one sprite size off any screen edge;
                // the wider margin leaves room for scaling and rotation.
                if (!(bitmapX + 2 * this.spriteSheet.spriteWidth < 0
                        || bitmapY + 2 * this.spriteSheet.spriteHeight < 0
                        || bitmapX - this.spriteSheet.spriteWidth > ScreenManager.screenWidth
                        || bitmapY - this.spriteSheet.spriteHeight > ScreenManager.screenHeight)) {
                    this.dst.offsetTo(bitmapX, bitmapY);
                    Paint p = ScreenManager.paint;
                    // The paint is shared, so its alpha is saved here and restored after drawing.
                    int alpha = p.getAlpha();
                    p.setAlpha(Utilities.round(getOpacity()));
                    // Untransformed sprites are drawn directly without saving the canvas.
                    if (sceneAngle == 0 && getScale() == 1 && !flipX) {
                        graphics.drawBitmap(spriteSheet.bitmap, src, dst, p);
                    } else {
                        graphics.save();
                        if (flipX) {
                            // Mirroring about the anchor point shifts the image, so it is
                            // translated back first; an anchorX of 0.5 needs no shift.
                            graphics.translate((0.5f - anchorX) * 2 * spriteSheet.spriteWidth * getScale(), 0);
                            graphics.scale(-getScale(), getScale(), viewX, viewY);
                        } else if (getScale() != 1) {
                            graphics.scale(getScale(), getScale(), viewX, viewY);
                        }
                        if (sceneAngle != 0) {
                            graphics.rotate(sceneAngle, viewX, viewY);
                        }
                        graphics.drawBitmap(spriteSheet.bitmap, src, dst, p);
                        graphics.restore();
                    }
                    p.setAlpha(alpha);
                }
            }
        }
    }


    /**
     * A SPRINT_TIMER timer restarts the swim unless closing; any other completed action is taken
     * as the end of a swim and removes the fish.
     */
    public void onActionComplete(Action action, Node node) {
        if(action instanceof TimerAction) {
            switch (((TimerAction)action).getId()) {
                case SPRINT_TIMER:
                    if (!closing) {
                        ((Fish)node).resumeSwim();
                    }
                    break;
            }
        } else {
            removeChild(node);
            scool.removeElement(node);
        }
    }

    private void cacheSpriteSheets() {
        // Keys 0 to 2 match the random type chosen in the Fish constructor.
        for (int type = 0; type < 3; type++) {
            SpriteSheet spriteSheet = new SpriteSheet(Utilities.getScaledBitmap(bitmapIDs[type]), 3, 4);
            cachedSpriteSheets.put(type, spriteSheet);
        }
    }

    public void wrapUp() {
        for (int i = 0; i < scool.size(); i++) {
            Fish fish = scool.elementAt(i);
            // Each fish is forced to reach its destination in one second.
            fish.replaceAction(new MoveToAction(fish.getX(), fish.getY(), fish.dstX, fish.dstY,
                    1000, null));
        }
        closing = true;
    }

    public void onDownEvent(float x, float y) {
        if (bubbleSystem != null) {
            // Converts the touch point to this node's local coordinates by subtracting its
            // top-left scene position, which is scene position minus anchor times size.
            x -= getSceneX() - anchorX * getWidth();
            y -= getSceneY() - anchorY * getHeight();
            bubbleSystem.setPosition(x, y);
            bubbleSystem.activate();
            SoundFactory.playSound(GameActivity.SOUND_KILL_OXYGEN);
            // The label is built once and centred near the bottom of the visible window; later
            // touches cancel its fade and make it fully opaque again.
            if (message == null) {
                message = new Label("press BACK button to continue", Typeface.create(Typeface.SERIF, Typeface.BOLD_ITALIC),
                    (int)(24 * ScreenManager.scaleFactor), Color.WHITE, Color.BLACK);
                message.setPosition(getWidth()/2, visibleY + ScreenManager.screenHeight - 1.5f * message.getHeight());
                addChild(message, 200);
            } else {
                message.removeAllActions();
                message.setOpacity(255);
            }
        }
    }

    public void onMoveEvent(float x, float y) {
        if (bubbleSystem != null) {
            x -= getSceneX() - anchorX * getWidth();
            y -= getSceneY() - anchorY * getHeight();
            bubbleSystem.setPosition(x, y);
        }
    }

    public void onUpEvent(float x, float y) {
        if (bubbleSystem != null) {
            bubbleSystem.deactivate();
            if (message != null) {
                // Starts fading the label when the touch is released.
                message.addAction(new FadeAction(-50, 0));
            }
        }
    }

}
