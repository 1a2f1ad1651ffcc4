/*
 * Search term stored in lowercase, with a history flag that starts false and has no setter here.
 */
package app.search.query;

import com.google.gson.annotations.SerializedName;

public class SearchQuery {

    private boolean mIsHistory = false;

    @SerializedName("query")
    private String mQuery;

    public SearchQuery(String query) {
        // A null query throws here instead of being stored.
        mQuery = query.toLowerCase();
    }

    public boolean getIsHistory() {
        return mIsHistory;
    }

    public String getQuery() {
        return mQuery;
    }

}
