package app.model.stories;

import app.model.reels.ReelMedia;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply of feed/reels_tray: the reels of the followed users.
 */
public class StoriesResponse implements Serializable {

    /**
     * One ReelMedia per followed user's reel. Null if the reply has no tray.
     */
    @SerializedName("tray")
    private ArrayList<ReelMedia> tray;

    public ArrayList<ReelMedia> getTray() {
        return tray;
    }
}
