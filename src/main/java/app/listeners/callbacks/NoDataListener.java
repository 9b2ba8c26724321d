/*
 * Called by DetailVideoListAdapter when removing a favourite empties its list.
 */
package app.listeners.callbacks;

/**
 * Told when the list has no rows left.
 */
public interface NoDataListener {
    void showNoData();
}
