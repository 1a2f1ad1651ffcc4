/*
 * Callback reporting either the fetched VideoLinks or the Exception that stopped fetching.
 */
package app.listeners;

import app.model.VideoLinks;

public interface FetchListener {
    void onFetchingComplete(VideoLinks videoLinks);

    void onFetchingError(Exception exception);
}
