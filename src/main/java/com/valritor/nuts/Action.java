package com.valritor.nuts;

/**
 * Abstract Action to take on a {@link Node}.
 * 
 */
public abstract class Action {

//
// protected methods
// --------------------------------------------------------------------------

    protected abstract boolean isDone(Node target, int dt);

    /**
     * Applies action to specified target node.
     * 
     * @param target is the Node to apply action to
     * @param dt is the time, in milliseconds elapsed since last application of
     *            the action
     */
    protected abstract void step(Node target, int dt);
}
