/*
 * Callback that Library calls on the main thread when a dictionary load completes.
 */
package ru.solriza.balda;

public abstract class OnLibraryListener {
    public abstract void onLibraryLoad();
}
