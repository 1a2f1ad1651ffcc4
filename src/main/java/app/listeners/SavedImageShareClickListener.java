package app.listeners;

import app.model.MediaItem;

public interface MediaItemLongClickListener {
    /**
     * Long-press callback; the method is named onItemClicked like the other media listeners.
     */
    void onItemClicked(MediaItem mediaItem);
}
