package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One Instagram media address: an image candidate, a video version or the HD profile picture.
 */
public class MediaUrl implements Serializable {

    /**
     * The address exactly as sent in the reply. Nothing here checks its form.
     */
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
