/*
 * Gson wrapper that reads the JSON "info" object into a VideoDetails.
 */
package app.video.info;

import com.google.gson.annotations.SerializedName;

public class VideoInfo {

    public VideoDetails getInfo() {
        return info;
    }

    @SerializedName("info")
    private VideoDetails info;

}
