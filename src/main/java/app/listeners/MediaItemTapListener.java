/*
 * Tap callback with one MediaItem argument and no position.
 */
package app.listeners;

import app.model.MediaItem;

public interface MediaItemTapListener {
    void onItemClicked(MediaItem mediaItem);
}
