package com.valritor.nuts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Activity which must be used for running nuts applications as its main activity.
 * This class' main functions include:
 * <ul>
 * <li>Creating the main layout of the game</li>
 * <li>Managing the PowerManager's WakeLock to keep the screen awake</li>
 * <li>Passing lifecycle events to the {@link Director}</li>
 * <li>Exiting gracefully, after destroying the application when activity
 * finishes</li>
 * </ul>
 * 
 */
public class MainActivity extends Activity {

//
// static data
// ------------------------------------------------------------------------

    // menu options strings
    protected static String ENABLE_SOUNDS = "Enable sounds";
    /**
     * Menu titles swapped by onPrepareOptionsMenu according to the sound state.
     */
    protected static String DISABLE_SOUNDS = "Disable sounds";

    /** Main game's reference ({@link ScreenManager} implementation) */
    static ScreenManager screenManager;

    /** Context accessible from the rest of the classes */
    public static Context context;

    /**
     * Instance of the MainActivity used outside the activity lifecycle
     */
    public static MainActivity sharedInstance;

    // power manager used to keep the screen awake during execution
    static PowerManager.WakeLock wakeLock;

    // shared preferences
    public static SharedPreferences sharedPreferences;
    public static SharedPreferences.Editor prefEditor;

//
// init & cleanup
// ------------------------------------------------------------------------

    /** method to be called before drawing takes place on the screen */
    public void onScreenReady() {

    }

//
// public methods
// ------------------------------------------------------------------------

    /** Bundle state passing to Activity */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // screen management
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features must be requested before setContentView, which is called below.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // wake lock management
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK,
                "SGG_LOCK");

        // ScreenManager creation
        context = getApplicationContext();
        // The static ScreenManager survives activity recreation within the process and is built on
        // the application context.
        if (screenManager == null) {
            screenManager = new ScreenManager(context);
        }
        else if (screenManager.getParent() != null) {
            // The kept view is still a child of the previous activity's window.
            ((ViewGroup) screenManager.getParent()).removeView(screenManager);
            // The previous activity's destroy stopped the ticks.
            Director.sharedInstance.startTickThread();
        }
        setContentView(screenManager);
    }

    // Pause below
    @Override
    protected void onPause() {

        // activity pause
        Director.pause();
        // stop music playing
        SoundFactory.stopMusic();

        // The Director pauses and music stops before the activity's own pause handling.
        super.onPause();
    }

    // Resume below
    @Override
    protected void onResume() {

        // The Director resumes only after the activity has resumed.
        super.onResume();

        // activity resume
        Director.resume();
    }

    // Destroy below
    @Override
    protected void onDestroy() {

        cleanup();
        super.onDestroy();
    }

    /** Cleans all stuff and dies. */
    private void cleanup() {

        Director.sharedInstance.stopTickThread();
        SoundFactory.cleanup();
    }

    /** Activity waves bye-bye after cleaning up. */
    public void onExit() {

        cleanup();
        finish();
        // Ending the process also clears the static singletons, so the next launch starts from a
        // fresh Director and ScreenManager.
        System.exit(0);
    }

//
// menu configuration below (p.e. to enable/disable sounds)
// --------------------------------------------------------------------------

    /** Called at menu creation time */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // options menu configuration, only one option available now
        menu.add(0, 0, 0, DISABLE_SOUNDS);
        // Item id 0 must match the id used in onOptionsItemSelected and findItem.
        return true;
    }

    /** Called when menu option is selected */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 0:
                // we reverse sound enabling state
                SoundFactory.enableSound(!SoundFactory.isSoundEnabled());
                return true;
        }
        return false;
    }

    /** Called whenever the menu is shown */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // change menu item's title depending on sound state
        menu.findItem(0).setTitle(SoundFactory.isSoundEnabled() ? DISABLE_SOUNDS : ENABLE_SOUNDS);
        return true;
    }
}
