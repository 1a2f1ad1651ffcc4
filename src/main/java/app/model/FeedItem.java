package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One Instagram feed or story item. Serializable, since lists of it travel to the viewer in an
 * Intent. media_type 2 marks a video.
 */
public class FeedItem implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("code")
    private String code;

    /**
     * 2 marks a video. A missing key reads as 0, which matches no video check.
     */
    @SerializedName("media_type")
    private int media_type;

    @SerializedName("image_versions2")
    private ImageVersions image_versions2;

    /**
     * Gson leaves this null when the reply has no video_versions, so check it before indexing.
     */
    @SerializedName("video_versions")
    private ArrayList<MediaUrl> video_versions;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public int getMedia_type() {
        return media_type;
    }

    public ImageVersions getImage_versions2() {
        return image_versions2;
    }

    public ArrayList<MediaUrl> getVideo_versions() {
        return video_versions;
    }
}
