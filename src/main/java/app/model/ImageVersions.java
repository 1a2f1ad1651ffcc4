package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The "image_versions2" object of an Instagram item: its image sizes, largest first.
 */
public class ImageVersions implements Serializable {

    /**
     * Null when the reply lacks candidates. Check it before reading index 0.
     */
    @SerializedName("candidates")
    private ArrayList<MediaUrl> candidates;

    public ArrayList<MediaUrl> getCandidates() {
        return candidates;
    }
}
