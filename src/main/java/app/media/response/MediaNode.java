/*
 * Describes one media node as read from JSON: its numeric id, whether it is a video, the video
 * URL, a display URL and a list of display resources at several sizes.
 */
package app.media.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MediaNode implements Serializable {

    @SerializedName("display_resources")
    private List<DisplayResource> display_resources;

    @SerializedName("display_url")
    private String display_url;

    /**
     * The JSON key id is bound to a field named mediaId, so getId and setId are its accessors.
     * Gson must be able to parse the value as a long.
     */
    @SerializedName("id")
    private long mediaId;

    /**
     * is_video and video_url are read independently, so nothing here guarantees that video_url is
     * set when is_video is true.
     */
    @SerializedName("is_video")
    private boolean is_video;

    @SerializedName("video_url")
    private String video_url;

    public List<DisplayResource> getDisplay_resources() {
        return display_resources;
    }

    public String getDisplay_url() {
        return display_url;
    }

    public long getId() {
        return mediaId;
    }

    public String getVideo_url() {
        return video_url;
    }

    public boolean isIs_video() {
        return is_video;
    }

    public void setDisplay_resources(List<DisplayResource> display_resources) {
        this.display_resources = display_resources;
    }

    public void setDisplay_url(String display_url) {
        this.display_url = display_url;
    }

    public void setId(long id) {
        this.mediaId = id;
    }

    public void setIs_video(boolean is_video) {
        this.is_video = is_video;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }
}
