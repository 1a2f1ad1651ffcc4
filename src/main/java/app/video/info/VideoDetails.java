/*
 * Gson model for a video's description and its list of formats, filled from the JSON keys
 * "description" and "formats", exposed through getters only.
 */
package app.video.info;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoDetails {

    public String getDescription() {
        return description;
    }

    public List<VideoFormat> getFormats() {
        return formats;
    }

    @SerializedName("description")
    private String description;

    @SerializedName("formats")
    private List<VideoFormat> formats;

}
