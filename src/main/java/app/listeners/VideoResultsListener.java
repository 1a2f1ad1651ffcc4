/*
 * Callback delivering either a failure or a DownloadResponse plus an isVideo flag.
 */
package app.listeners;

import app.model.DownloadResponse;

public interface VideoResultsListener {
    void onResultsFetchingFailed();

    void onVideoResultsFetched(DownloadResponse response, boolean isVideo);
}
