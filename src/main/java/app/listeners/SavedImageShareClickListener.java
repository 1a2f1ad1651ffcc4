package app.listeners;

import app.model.MediaItem;

/**
 * The item is app.model.MediaItem, not the feed model class of that name.
 */
public interface SavedImageShareClickListener {
    /**
     * Tap callback of SavedImageShareAdapter's items, with the same shape as the other media
     * listeners.
     */
    void onItemClicked(MediaItem mediaItem);
}
