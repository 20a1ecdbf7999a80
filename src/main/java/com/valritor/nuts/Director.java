package com.valritor.nuts;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

/**
 * Singleton class to handle {@link Scene}s and the tick that is the core of the
 * game.
 * 
 */
public class Director {

//
// static data
// ---------------------------------------------------------------------------

    /** flag to indicate if debug messages must be shown */
    static final boolean DEBUG_MODE = false;

    /** minimum possible FPS (to save CPU calls when application is paused) */
    private static final int PAUSED_FPS = 4;

    /** public static reference to this singleton class */
    public static Director sharedInstance;

//
// private data
// ---------------------------------------------------------------------------

    /** normal FPS (default value is ~60 FPS) */
    private static int NORMAL_FPS = 60;

    /** contains the delay between ticks at current FPS */
    private static int TICK_DELAY;

    /** timestamp of last tick */
    private static long lastTickTime;

    /** Handler class to call the tick period */
    TickHandler tickHandler;

    /** stack containing all pushed scenes except active one */
    static Vector<Scene> sceneStack = new Vector<Scene>();

    /** Scene currently in use */
    static Scene scene;

//
// init and cleanup
// ---------------------------------------------------------------------------

    /**
     * Creates the singleton instance. Starts tick thread and adds specified
     * {@link Scene} to it.
     */
    public static void initWithScene(Scene sc) {

        // Only the first call has any effect; later calls ignore their scene.
        if (sharedInstance == null) {
            sharedInstance = new Director();
            // TICK_DELAY must be set before replaceScene runs the first tick.
            setFPS(NORMAL_FPS);
            replaceScene(sc);
            sharedInstance.startTickThread();
        }
    }

//
// getters and setters
// ---------------------------------------------------------------------------

    public static void replaceScene(Scene sc) {

        // Pending ticks are dropped so none run against the outgoing scene.
        if (sharedInstance.tickHandler != null) {
            sharedInstance.tickHandler.stop();
        }
        scene = sc;
        scene.scheduleEvents();
        ScreenManager.scene = scene;
        sharedInstance.startTickThread();
    }

    public static void pushScene(Scene sc) {

        // remove current scene
        scene.pause();
        // The current scene is kept paused on the stack. popScene resumes it without calling
        // scheduleEvents again.
        sceneStack.addElement(scene);
        replaceScene(sc);
    }

    public static void popScene() {

        // retrieve last scene added to the stack
        int stackSize = sceneStack.size();

        // Popping an empty stack does nothing.
        if (stackSize > 0) {
            Scene sc = sceneStack.elementAt(stackSize - 1);

            if (sharedInstance.tickHandler != null) {
                sharedInstance.tickHandler.stop();
            }

            // pop scene and configure tick handler for it
            scene = sc;
            ScreenManager.scene = scene;
            sceneStack.removeElementAt(stackSize - 1);
            scene.resume();
            sharedInstance.startTickThread();
        }
    }

    /**
     * @return a {@link Scene} reference to the currently visible scene
     */
    public static Scene getScene() {

        return scene;
    }

//
// public methods
// ---------------------------------------------------------------------------

    /**
     * Starts tick thread using a {@link Handler}. It must be
     * called from the UI thread.
     */
    void startTickThread() {

        // Acquired only when not already held, pairing with the guarded release in stopTickThread
        // and pause.
        if (!MainActivity.wakeLock.isHeld()) {
            MainActivity.wakeLock.acquire();
        }
        // create Handler if it doesnt exist yet
        if (tickHandler == null) {
            tickHandler = new TickHandler();
        }
        // tick manually for the first time
        tick();
    }

    /** Stops tick thread. */
    public void stopTickThread() {

        if (MainActivity.wakeLock.isHeld()) {
            MainActivity.wakeLock.release();
        }
        if (tickHandler != null) {
            tickHandler.stop();
        }
    }

    /**
     * Pauses current tick-related thread and set FPS to a minimum value
     * (unvisible).
     */
    public static void pause() {

        if (MainActivity.wakeLock.isHeld()) {
            MainActivity.wakeLock.release();
        }
        if (scene != null)
            scene.pause();
        // Ticking continues at 4 fps (250 ms) instead of stopping. tick skips visit while the
        // scene is paused but still invalidates the screen.
        setFPS(PAUSED_FPS);
    }

    /** Resumes current tick-related thread and set FPS to its previous state. */
    public static void resume() {

        // Does nothing unless there is a paused scene, so repeated resumes are harmless.
        if (scene != null && scene.paused) {
            if (!MainActivity.wakeLock.isHeld()) {
                MainActivity.wakeLock.acquire();
            }
            scene.resume();
            setFPS(NORMAL_FPS);
        }
    }

//
// static methods
// ---------------------------------------------------------------------------

    /**
     * Sets new FPS to be maintained by the game (if they can be actually drawn
     * on the screen).
     * 
     * @param FPS is the value in FPS. 60 means 60 loop ticks/s
     */
    public static void setNormalFPS(int FPS) {

        NORMAL_FPS = FPS;
        // While paused only the stored rate changes; resume applies it.
        if (scene == null || !scene.paused) {
            setFPS(NORMAL_FPS);
        }
    }

    /** @return the current configured frame rate */
    public static int getNormalFPS() {

        return NORMAL_FPS;
    }

    public static void setFPS(int FPS) {

        // Integer division: 60 gives 16 ms (about 62 ticks/s) and 4 gives 250 ms. 0 throws
        // ArithmeticException, and values above 1000 give 0.
        TICK_DELAY = 1000 / FPS;
    }

    /**
     * Runs a complete game tick, which includes:
     * <ul>
     * <li>Scene update/invalidate</li>
     * </ul>
     * 
     * <p>
     * It has been declared public to be able to run manually the first frame,
     * but shouldn't be used to replace
     * {@link Director#startTickThread()}(the
     * {@link Director#tickHandler} will call it as many times as necessary to
     * maintain the desired framerate).
     */
    public void tick() {

        if (scene != null) {

            long currentTime = System.currentTimeMillis();
            long timeToSleep = 0;

            // tick passed?
            long sinceLastTick = currentTime - lastTickTime;
            // Called early: only the remaining delay is scheduled.
            if (sinceLastTick >= TICK_DELAY) {

                // update the scene unless it is paused
                lastTickTime = currentTime;
                if (!scene.paused) {
                    scene.visit(currentTime);
                }

                ScreenManager.sharedInstance.invalidate();

                // subtract the time spent updating and rendering from the next delay
                currentTime = System.currentTimeMillis();
                // Example: 16 ms delay, 5 ms rendering and 4 ms updating leave a 7 ms sleep. Zero
                // or negative schedules the next tick at once.
                timeToSleep = TICK_DELAY - ScreenManager.sharedInstance.renderingTime - (currentTime - lastTickTime);
            }
            else {
                timeToSleep = TICK_DELAY - sinceLastTick;
            }
            if (timeToSleep > 0) {
                // Needs tickHandler, which startTickThread creates before its first tick.
                tickHandler.sleep(timeToSleep);
            }
            else {
                tickHandler.sleep(0);
            }
        }
    }

//
// nested types
// --------------------------------------------------------------------------

    /**
     * Inner class to handle the program tick using Handler Class.
     * 
     */
    private class TickHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            tick();
        }

        public void sleep(long delay) {

            // Removing any pending tick first keeps at most one queued, so repeated
            // startTickThread calls do not start parallel loops.
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delay);
        }

        public void stop() {

            this.removeMessages(0);
        }
    }
}
