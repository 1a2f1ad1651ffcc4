/*
 * Holds one page of feed items as Gson reads it, together with the paging flags and the cursor
 * that come with that page. It is the feed part of a FeedBundle.
 */
package app.feed.response;

import app.model.FeedItem;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FeedResponse implements Serializable {

    @SerializedName("auto_load_more_enabled")
    private boolean auto_load_more_enabled;

    @SerializedName("items")
    private ArrayList<FeedItem> items;

    /**
     * When the JSON omits this key, it reads as false, the same as when no further page exists.
     */
    @SerializedName("more_available")
    private boolean more_available;

    /**
     * The cursor is kept as a String here, unlike the int field of the same name in
     * UserListResponse, and it stays null when the key is absent.
     */
    @SerializedName("next_max_id")
    private String next_max_id;

    /**
     * Defaults to 0 when absent. It is separate from items, and nothing here keeps the two counts
     * in step.
     */
    @SerializedName("num_results")
    private int num_results;

    public ArrayList<FeedItem> getItems() {
        return items;
    }

    public String getNext_max_id() {
        return next_max_id;
    }

    public int getNum_results() {
        return num_results;
    }

    public boolean isAuto_load_more_enabled() {
        return auto_load_more_enabled;
    }

    public boolean isMore_available() {
        return more_available;
    }

    public void setAuto_load_more_enabled(boolean auto_load_more_enabled) {
        this.auto_load_more_enabled = auto_load_more_enabled;
    }

    public void setItems(ArrayList<FeedItem> items) {
        this.items = items;
    }

    public void setMore_available(boolean more_available) {
        this.more_available = more_available;
    }

    public void setNext_max_id(String next_max_id) {
        this.next_max_id = next_max_id;
    }

    public void setNum_results(int num_results) {
        this.num_results = num_results;
    }
}
