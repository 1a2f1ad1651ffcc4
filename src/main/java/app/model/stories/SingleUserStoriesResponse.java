package app.model.stories;

import app.model.reels.ReelMedia;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply of feed/reels_media for one reel id; reels_media[0].items are that user's stories.
 */
public class SingleUserStoriesResponse implements Serializable {

    /**
     * Gson leaves this null when the key is absent. Check its size before reading index 0.
     */
    @SerializedName("reels_media")
    private ArrayList<ReelMedia> reels_media;

    public ArrayList<ReelMedia> getReels_media() {
        return reels_media;
    }
}
