/*
 * Click callback passing a MediaItem together with its int position.
 */
package app.listeners;

import app.model.MediaItem;

public interface ItemClickListener {
    void onItemClicked(MediaItem mediaItem, int position);
}
