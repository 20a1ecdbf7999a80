package com.valritor.nuts;

/**
 * Receives the end of an {@link Action} on the node it ran on.
 */
public interface ActionCallback {
	void onActionComplete(Action action, Node node);
}
