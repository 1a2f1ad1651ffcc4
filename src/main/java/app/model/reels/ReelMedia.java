package app.model.reels;

import app.feed.response.UserInfo;
import app.model.FeedItem;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One user's reel: an entry of the stories tray or of reels_media. user may be null.
 */
public class ReelMedia implements Serializable {

    @SerializedName("user")
    private UserInfo user;

    /**
     * Each item is a Serializable FeedItem, so a whole reel can travel in an Intent.
     */
    @SerializedName("items")
    private ArrayList<FeedItem> items;

    public UserInfo getUser() {
        return user;
    }

    public ArrayList<FeedItem> getItems() {
        return items;
    }
}
