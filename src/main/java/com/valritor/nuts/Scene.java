package com.valritor.nuts;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A scene object that represents the world. Subclasses
 * can define tasks they must perform when touch, key and
 * scheduled events occur.
 *
 */
public class Scene extends Node {
	/**
	 * A negative ID reserved for the built-in step event; subclass event IDs must not reuse it.
	 */
	private static final int STEP_EVENT = -100;
	Hashtable<Integer, Integer> scheduledEvents = new Hashtable<Integer, Integer>();
	Hashtable<Integer, Long> lastEventTime = new Hashtable<Integer, Long>();
	long pausedTime;
	boolean paused = false;
	
	public float minViewportX = Float.NEGATIVE_INFINITY;
	public float maxViewportX = Float.POSITIVE_INFINITY;
	public float minViewportY = Float.NEGATIVE_INFINITY;
	public float maxViewportY = Float.POSITIVE_INFINITY;
	public Node viewport;
	
	/**
	 * The scene is anchored at its top-left, so its children's x and y are scene coordinates.
	 * scene is set to this before any child is added, so addChild passes it down. The viewport
	 * child's scene position is the offset used by toSceneX, toSceneY and FillBar drawing.
	 */
	public Scene() {
		super();
		setSize(ScreenManager.screenWidth, ScreenManager.screenHeight);
		setPosition(0, 0);
		setAnchorPoint(0, 0);
		this.scene = this;
		this.viewport = new Node();
		viewport.setSize(ScreenManager.screenWidth, ScreenManager.screenHeight);
		viewport.setPosition(0, 0);
		viewport.setAnchorPoint(0, 0);
		this.addChild(viewport);
	}
	
	/**
	 * Called whenever a touch event takes place. Always returns true by default.
	 */
	protected boolean onTouchEvent(MotionEvent motionEvent) { return true; }
	
	/**
	 * Recalculates a touch event to match scene coordinates
	 * @param touchX
	 */
	protected float toSceneX(float touchX) { return this.viewport.getSceneX() + touchX; }
	
	/**
	 * Recalculates a touch event to match scene coordinates
	 * @param touchY
	 */
	protected float toSceneY(float touchY) { return this.viewport.getSceneY() + touchY; }
	
	/**
	 * You can call {@link #addScheduledEvent(int eventID, int msDelay)} and
	 * {@link #removeScheduledEvent(int eventID)} here to create and remove
	 * any event callbacks you might need during your scene's lifespan.
	 */
	protected void scheduleEvents() {
		// Overrides should call super, or nodes stop being stepped. The delay is truncated: a
		// normal rate of 60 gives 16 ms.
		addScheduledEvent(STEP_EVENT, (int)(1000.0f/Director.getNormalFPS()));
	}
	
	/**
	 * Any event callbacks that might have been registered in {@link #scheduleEvents()}
	 * will be sent here.
	 * @param eventID
	 * @param lastReceivedTime Time of the last call to this method
	 * with the same eventID.
	 * @param timeNow Current time
	 */
	protected void receiveEvent(int eventID, long lastReceivedTime, long timeNow) {
		// step receives the time since the previous delivery, which can exceed the scheduled
		// delay.
		if (eventID == STEP_EVENT) step((int)(timeNow - lastReceivedTime));
	}
	
	/**
	 * Called whenever a key is pressed
	 * 
	 * @param keyCode
	 * @param event
	 * @returns True if the event was consumed; otherwise, false
	 */
	protected boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	/**
	 * Called whenever a key is released
	 * 
	 * @param keyCode
	 * @param event
	 * @returns True if the event was consumed; otherwise, false
	 */
	protected boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
	
	/**
	 * Called when multiple key events occur in a row
	 * 
	 * @param keyCode
	 * @param repeatCount
	 * @param event
	 * @returns True if the event was consumed; otherwise, false
	 */
	protected boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return false;
	}
	
	/**
	 * Wipes all scheduled events, as well as last send times of those events.
	 */
	void clearScheduledEvents() {
		this.scheduledEvents.clear();
		this.lastEventTime.clear();
	}
	
	/**
	 * Adds an event which will be sent every msDelay ms.
	 * @param eventID
	 * @param msDelay
	 */
	protected void addScheduledEvent(int eventID, int msDelay) {
		// Re-adding an ID replaces its delay and restarts its timer from now.
		scheduledEvents.put(eventID, msDelay);
		lastEventTime.put(eventID, System.currentTimeMillis());
	}
	
	/**
	 * Removes an event, making it never to be triggered again,
	 * unless it's re-added via addScheduledEvent.
	 * @param eventID
	 */
	protected void removeScheduledEvent(int eventID) {
		scheduledEvents.remove(eventID);
		lastEventTime.remove(eventID);
	}
	
	/**
	 * Register that the scene is paused.
	 */
	void pause() {
		paused = true;
		pausedTime = System.currentTimeMillis();
	}
	
	/**
	 * Checks whether scene is paused.
	 * @return Status of the scene
	 */
	protected boolean isPaused() {
		return paused;
	}
	
	/**
	 * Shifts the last event times by the time spent paused.
	 * @see #pause()
	 */
	void resume() {
		// Shifting every last time by the paused span keeps events from all firing on resume. It
		// also keeps step from receiving the paused time as elapsed time.
		long pausedDuration = System.currentTimeMillis() - pausedTime;
		Enumeration<Integer> keys;
		Long newTime;
		keys = lastEventTime.keys();
		while(keys.hasMoreElements()) {
			Integer key = keys.nextElement();
			newTime = lastEventTime.get(key) + pausedDuration;
			lastEventTime.put(key, newTime);
		}
		paused = false;
	}
	
	/**
	 * Walks through all events, checking if any must be triggered.
	 * @param timeNow Current time, as received from {@link java.lang.System#currentTimeMillis()}
	 */
	void visit(long timeNow) {
		Enumeration<Integer> keys;
		Integer eventID;
		Integer delay;
		Long lastTime;
		
		keys = scheduledEvents.keys();
		while(keys.hasMoreElements()) {
			eventID = keys.nextElement();
			delay = scheduledEvents.get(eventID);
			// A handler earlier in this pass may have removed this event; its delay is then null
			// and it is skipped.
			if (delay != null) {
				lastTime = lastEventTime.get(eventID);
				if(timeNow >= lastTime + delay) {
					receiveEvent(eventID, lastTime, timeNow);
					// The handler may have removed its own event, and writing a time back would
					// re-create its entry. The next delivery is timed from now, not from lastTime
					// + delay, so late events shift the schedule rather than catching up.
					if(lastEventTime.get(eventID) != null)
						lastEventTime.put(eventID, timeNow);
				}
			}
		}
	}
}
