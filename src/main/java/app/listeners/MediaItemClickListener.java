/*
 * Click callback that hands the implementer a single MediaItem, without a position.
 */
package app.listeners;

import app.model.MediaItem;

public interface MediaItemClickListener {
    void onItemClicked(MediaItem mediaItem);
}
