/*
 * Shows a splash image with a large logo and starts a background thread that sets up sound and
 * starts the music. After the minimum delay, and once that thread is done, it replaces itself with
 * LevelScene or with GameScene on level 0. Two timed events drive this: CB_LOADER starts loading
 * the first time it arrives and checks for completion on later arrivals. LOGO_CHANGE swaps the
 * large logo for a small corner one.
 */
package com.valritor.tfsintro;

import android.view.KeyEvent;

import com.valritor.nuts.Director;
import com.valritor.nuts.Scene;
import com.valritor.nuts.ScreenManager;
import com.valritor.nuts.SoundFactory;
import com.valritor.nuts.Sprite;
import com.valritor.nuts.Utilities;
import com.valritor.nuts.actions.FadeAction;

public class SplashScreen extends Scene
{
	private static final int CB_LOADER = 0;
	private static final int LOGO_CHANGE = 1;
	private Sprite rgLogo;
    private Sprite smallLogo;
	private boolean loadingStarted = false;
	/**
	 * Volatile because the loading thread writes it and receiveEvent reads it on another thread.
	 */
	private volatile boolean loadingFinished = false;
	private long startTime;
	/**
	 * Counted from the time of the first CB_LOADER event.
	 */
	private int minDelay = 6000;

	public SplashScreen()
	{
		Sprite bg = new Sprite(Utilities.scaleToFullScreen(R.drawable.splash_screen));
		bg.setPosition(ScreenManager.screenWidth / 2, ScreenManager.screenHeight / 2);
		addChild(bg);
		// Sizes logos relative to a 480-high layout; a 960-high background gives 2.
		final float scaleFactor = bg.getHeight() / 480f;
		rgLogo = new Sprite(Utilities.getScaledBitmap(R.drawable.rainbow_games, scaleFactor, scaleFactor));
		rgLogo.setPosition(bg.getX(), bg.getY());
		addChild(rgLogo);

        // Small logo
        final float smallLogoScaleFactor = scaleFactor * .4f;
        smallLogo = new Sprite(Utilities.getScaledBitmap(R.drawable.rainbow_games, smallLogoScaleFactor, smallLogoScaleFactor));
        // With the anchor at the corner, the position keeps the logo one buffer inside the screen
        // edge.
        smallLogo.setAnchorPoint(1, 1);
        float buffer = (10 * ScreenManager.scaleFactor);
        smallLogo.setPosition(ScreenManager.screenWidth - buffer, ScreenManager.screenHeight - buffer);
        // Hidden until the LOGO_CHANGE event fades it in.
        smallLogo.setOpacity(0);
        addChild(smallLogo);
	}

	@Override
	protected boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean keyHandled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			GameActivity.sharedInstance.onExit();
			keyHandled = true;
		}

		return keyHandled;
	}

	protected void scheduleEvents()
	{
		super.scheduleEvents();
		addScheduledEvent(CB_LOADER, 100);
		addScheduledEvent(LOGO_CHANGE, 3000);
	}

	protected void receiveEvent(int eventID, long lastReceivedTime, long time)
	{
		super.receiveEvent(eventID, lastReceivedTime, time);

		if (eventID == CB_LOADER)
		{
			if (!loadingStarted)
			{
				loadingStarted = true;
				startTime = time;
				Thread loadingThread = new Thread()
				{
					public void run()
					{
						SoundFactory.init();
						GameActivity.loadSounds();
						SoundFactory.playMusic();
						loadingFinished = true;
					}
				};
				loadingThread.start();
			}
			else if (time - startTime > minDelay && loadingFinished)
			{
				if (LevelFactory.hasLevelHistory())
				{
					Director.replaceScene(new LevelScene());
				}
				else
				{
					LevelFactory.loadLevel(0);
					Director.replaceScene(new GameScene());
				}
			}
		}

        if(eventID == LOGO_CHANGE)
        {
            // The large logo fades out as the small one fades in.
            rgLogo.addAction(new FadeAction(-255, 0));
            smallLogo.addAction(new FadeAction(255, 255));
        }
	}
}
