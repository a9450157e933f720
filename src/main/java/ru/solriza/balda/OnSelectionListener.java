package ru.solriza.balda;

/**
 * Listener for selection finish on game field
 */

public abstract class OnSelectionListener {
    /**
     * Subclasses react once a selection on the game field ends.
     */
    public abstract void onSelectionEnd();
}
