/*
 * Click callback passing a FolderItem together with its int position.
 */
package app.listeners;

import app.model.FolderItem;

public interface FolderClickListener {
    void onItemClicked(FolderItem folderItem, int position);
}
