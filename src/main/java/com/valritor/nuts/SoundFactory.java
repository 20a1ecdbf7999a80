/*
 * Plays short effects through a shared SoundPool and one looping background track through a lazily
 * created MediaPlayer, gated by a persisted on/off preference. The static initializer reads
 * MainActivity.context, so that must be set before the class is first touched; init() then loads
 * the enabled flag and routes the volume keys to the music stream. Effects must be registered with
 * addSound before playSound, and playMusic needs setMusicResource first.
 */
package com.valritor.nuts;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.Hashtable;

public class SoundFactory {
	private static final boolean useSystemVolume = true;
	private static boolean isSoundEnabled = true;
	private static MediaPlayer mediaPlayer;
	private static SoundPool soundPool;
	/**
	 * Maps caller-chosen sound IDs to the IDs SoundPool returns from load; playSound looks effects
	 * up here.
	 */
	private static Hashtable<Integer, Integer> soundCollection;
	private static AudioManager audioManager;
	private static int musicResourceID;

	static final String PREF_SOUND_ON = "soundEnabled";
	static final String PREF_MUSIC_VOLUME = "musicVolume";
	static final String PREF_SOUND_VOLUME = "soundVolume";

	static float musicVolume = 0.8f;
	static float soundFXVolume = 0.8f;

////////////////////////////////////////////////////////////////////////////////////
	
	static {
		// At most four effects play at once, on the music stream, so they follow the same volume
		// keys as the music.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundCollection = new Hashtable<Integer, Integer>();
		audioManager = (AudioManager)MainActivity.context.getSystemService(Context.AUDIO_SERVICE);
		musicResourceID = -1;
	}
	public static void init() {
		isSoundEnabled = MainActivity.sharedPreferences.getBoolean(PREF_SOUND_ON, true);
		if (useSystemVolume) {
			// Make system volume control this app's sounds.
			MainActivity.sharedInstance.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
	}
	public static void cleanup() {
		if (mediaPlayer != null) mediaPlayer.release();
		soundPool.release();
	}
///////////////////////////////////////////////////////////////////////////////////////
	public static void addSound(int soundID, int resourceID) {
		int sid = soundPool.load(MainActivity.context, resourceID, 1);
		soundCollection.put(Integer.valueOf(soundID), sid);
	}
	public static void setMusicResource(int resourceID) {
		musicResourceID = resourceID;
	}
	public static void playSound(int soundID) {
		playSound(soundID, 0); // play once
	}
	public static void playSound(int soundID, int repeats) {
		if (isSoundEnabled) {
			if (useSystemVolume) {
				// With the system volume in use, an effect plays only when the music stream volume
				// is above zero; otherwise soundFXVolume scales it.
				float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (volume > 0) {
					// The soundID must have been registered with addSound: an unknown key returns
					// null and unboxing it throws NullPointerException.
					soundPool.play(soundCollection.get(soundID), volume, volume, 1, repeats, 1.f);
				}
			} else {
				soundPool.play(soundCollection.get(soundID), soundFXVolume, soundFXVolume, 1, repeats, 1.f);
			}
		}
	}
//////////////////////////////////////////////////////////////////////////////////////////////
	// User preferences
	static void enableSound(boolean enable) {
		// Only a real change is written to preferences, and turning sound off also stops and
		// releases the music.
		if (isSoundEnabled != enable)
		{
			isSoundEnabled = enable;
			MainActivity.prefEditor.putBoolean(PREF_SOUND_ON, enable);
			MainActivity.prefEditor.commit();
			if (!enable) stopMusic();
		}
	}
	static boolean isSoundEnabled() { return isSoundEnabled; }
	public static void playMusic() {
		if (isSoundEnabled && musicResourceID != -1) {
			if (mediaPlayer == null)
				mediaPlayer = MediaPlayer.create(MainActivity.context, musicResourceID);
			if (!mediaPlayer.isLooping())
				mediaPlayer.setLooping(true);
			if (useSystemVolume)
				musicVolume = Utilities.clampf(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 0.f, 1.f);
			if (!mediaPlayer.isPlaying())
				mediaPlayer.start();
		}
	}
	public static void pauseMusic() {
		if (mediaPlayer != null && mediaPlayer.isPlaying())
			mediaPlayer.pause();
	}
	public static void stopMusic() {
		if (mediaPlayer != null)
		{
			mediaPlayer.stop();
			// Releasing and clearing the reference means the next playMusic builds a fresh player
			// instead of restarting a stopped one.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public static float getMusicVolume() { return musicVolume; }
	public static void setMusicVolume(float newVolume) {
		musicVolume = Utilities.clampf(newVolume, 0.f, 1.f);
		if (mediaPlayer != null)
			mediaPlayer.setVolume(musicVolume, musicVolume);
	}
	static void setSoundVolume(float newVolume) {
		soundFXVolume = Utilities.clampf(newVolume, 0.f, 1.f);
		// Values under 0.02 snap to silence, e.g. 0.015 becomes 0.
		if (soundFXVolume < 0.02) soundFXVolume = 0.f;
	}
	static void saveVolume() {
		MainActivity.prefEditor.putFloat(PREF_MUSIC_VOLUME, musicVolume);
		MainActivity.prefEditor.putFloat(PREF_SOUND_VOLUME, soundFXVolume);
		MainActivity.prefEditor.commit();
	}
}
