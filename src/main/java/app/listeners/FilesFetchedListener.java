/*
 * Callback receiving the whole list of FileItem objects once fetching returns.
 */
package app.listeners;

import java.util.ArrayList;

import app.model.FileItem;

public interface FilesFetchedListener {
    void onFilesFetched(ArrayList<FileItem> fetchedFiles);
}
