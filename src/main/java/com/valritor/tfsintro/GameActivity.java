/*
 * Sets up the application activity: it fixes default screen dimensions, opens private shared
 * preferences, registers sound ids with their raw resources, and starts the Director at 60 fps
 * with a SplashScreen once the screen is ready. goToMarket opens one of three stored URIs in a
 * viewing activity and then exits.
 */
package com.valritor.tfsintro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valritor.nuts.Button;
import com.valritor.nuts.Director;
import com.valritor.nuts.MainActivity;
import com.valritor.nuts.ScreenManager;
import com.valritor.nuts.SoundFactory;

public class GameActivity extends MainActivity {
	static final boolean DEBUG_MODE = false;
    static final boolean IS_DEMO = false;

    public static final String SCORE_KEY = "score";

	/**
	 * Sound ids used as keys in SoundFactory; loadSounds binds each one to its raw resource.
	 */
	public static final int SOUND_CLICK = 0;
	public static final int SOUND_MOVE = 1;
    public static final int SOUND_BREAK_LOCK = 2;
    public static final int SOUND_COMPLETE_COLLECT = 3;
    public static final int SOUND_SHOOT = 4;
    public static final int SOUND_WIN = 5;
    public static final int SOUND_LOSE = 6;
    public static final int SOUND_SCAT_KILLED = 8;
    public static final int SOUND_KILL_OXYGEN = 9;
    public static final int SOUND_KILL_ANY = 10;
    public static final int SOUND_KILL_FOUR = 11;
    public static final int SOUND_KILL_FIVE = 12;
    public static final int SOUND_KILL_SIX = 13;

    static void loadSounds() {
		SoundFactory.addSound(SOUND_CLICK, R.raw.button_click);
        // Every button uses the click sound unless given another.
        Button.setDefaultSound(SOUND_CLICK);
        SoundFactory.addSound(SOUND_MOVE, R.raw.move);
        SoundFactory.addSound(SOUND_BREAK_LOCK, R.raw.break_lock);
        SoundFactory.addSound(SOUND_COMPLETE_COLLECT, R.raw.complete_collect);
        SoundFactory.addSound(SOUND_SHOOT, R.raw.shoot);
        SoundFactory.addSound(SOUND_WIN, R.raw.level_win);
        SoundFactory.addSound(SOUND_LOSE, R.raw.level_lose);
        SoundFactory.addSound(SOUND_SCAT_KILLED, R.raw.scat_killed);
        SoundFactory.addSound(SOUND_KILL_OXYGEN, R.raw.kill_oxygen);
        SoundFactory.addSound(SOUND_KILL_ANY, R.raw.kill_any);
        SoundFactory.addSound(SOUND_KILL_FOUR, R.raw.kill_four);
        SoundFactory.addSound(SOUND_KILL_FIVE, R.raw.kill_five);
        SoundFactory.addSound(SOUND_KILL_SIX, R.raw.kill_six);
        SoundFactory.setMusicResource(R.raw.menu_music);
    }

    /**
     * Indexes into uri for goToMarket: uriIndex picks entry 0 and sp2uri entry 2.
     */
    public static final int uriIndex = 0;
    public static final int sp2uri = 2;
    private static final String[] uri = new String[] {
        "market://details?id=com.valritor.annabel",
        "http://www.amazon.com/gp/mas/dl/android?p=com.valritor.annabel&showAll=1",
        "market://details?id=com.valritor.sp2&referrer=utm_source%3Dsggapp%26utm_medium%3Dapp%26utm_campaign%3Dannabeldemo"
    };
    public static final boolean hasSP2ad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Default dimensions and sharedInstance are set before the base onCreate runs; preferences
        // are opened after it.
        ScreenManager.setDefaultDimensions(720, 480);
        sharedInstance = this;
        super.onCreate(savedInstanceState);
        sharedPreferences = getPreferences(MODE_PRIVATE);
        prefEditor = sharedPreferences.edit();
    }

    /**
     * The index must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException before any
     * intent starts.
     */
    static void goToMarket(int uriIndex) {
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri[uriIndex]));
        sharedInstance.startActivity(myIntent);
        sharedInstance.onExit();
    }

    public void onScreenReady() {
        // Frame rate is set before the first scene is installed.
        Director.setNormalFPS(60);
        Director.initWithScene(new SplashScreen());
    }
}
