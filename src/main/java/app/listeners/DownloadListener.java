/*
 * Callback pair reporting a batch of DownloadItem objects as either cancelled or finished.
 */
package app.listeners;

import java.util.ArrayList;

import app.model.DownloadItem;

public interface DownloadListener {
    void onDownloadingCancelled(ArrayList<DownloadItem> downloadItems);

    void onDownloadingFinished(ArrayList<DownloadItem> downloadItems);
}
