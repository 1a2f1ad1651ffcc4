/*
 * Callback reporting either a failed load or the resulting URL string.
 */
package app.listeners;

public interface LoadResultsListener {
    void onLoadResultsFetchingFailed();

    void onLoadVideoResultsFetched(String url);
}
