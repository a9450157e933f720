/*
 * Callback through which a subclass receives a changed word.
 */
package ru.solriza.balda;

public abstract class OnChangeListListener {
    public abstract void onWordChanged(String word);
}
