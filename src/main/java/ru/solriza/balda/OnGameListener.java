/*
 * Callback for timer ticks, given a position and seconds text, and for timer end.
 */
package ru.solriza.balda;

public abstract class OnGameListener {
    public abstract void onTimerTick(int position, String seconds);
    public abstract void onTimerFinish();
}
