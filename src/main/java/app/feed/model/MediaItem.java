/*
 * Gson fills the fields from the JSON keys named in SerializedName, and there are no setters, so
 * values come only from parsing. A key absent from the JSON leaves its field at the default: null
 * for objects and lists, 0 for mediaType.
 */
package app.feed.model;

import app.model.ImageVersions;
import app.model.MediaUrl;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One highlight item, sent to the viewer in an Intent list. mediaType 2 marks a video.
 */
public class MediaItem implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("media_type")
    private int mediaType;

    @SerializedName("image_versions2")
    private ImageVersions imageVersions2;

    /**
     * Null when the JSON has no video_versions key, as for items that are not videos.
     */
    @SerializedName("video_versions")
    private ArrayList<MediaUrl> videoVersions;

    public String getId() {
        return id;
    }

    public int getMediaType() {
        return mediaType;
    }

    public ImageVersions getImageVersions2() {
        return imageVersions2;
    }

    public ArrayList<MediaUrl> getVideoVersions() {
        return videoVersions;
    }
}
