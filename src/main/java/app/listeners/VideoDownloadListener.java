/*
 * Callback with no arguments, signalling that a video download has started.
 */
package app.listeners;

public interface VideoDownloadListener {
    void onVideoDownloadStarted();
}
