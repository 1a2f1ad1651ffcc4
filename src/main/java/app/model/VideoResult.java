/*
 * Gson-mapped entry of the VideoResult list in DownloadResponse. Title, video URL, thumbnail, file
 * size and service name are strings, while the audio URL and quality are left as untyped Objects.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class VideoResult {

    /**
     * Typed as Object, so Gson keeps whatever JSON value arrives, such as a string, a number, null
     * or a nested object.
     */
    @SerializedName("AudioUrl")
    private Object audioUrl;
    /**
     * Kept as text; no numeric conversion happens here.
     */
    @SerializedName("FileSize")
    private String fileSize;
    @SerializedName("Quality")
    private Object quality;
    @SerializedName("ServiceName")
    private String serviceName;
    /**
     * The annotation string must match the JSON key letter for letter; the getter and setter use
     * the same spelling.
     */
    @SerializedName("thumbnil")
    private String thumbnil;
    @SerializedName("Title")
    private String title;
    @SerializedName("VideoUrl")
    private String videoUrl;

    public Object getAudioUrl() {
        return audioUrl;
    }

    public String getFileSize() {
        return fileSize;
    }

    public Object getQuality() {
        return quality;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getThumbnil() {
        return thumbnil;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setAudioUrl(Object audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setQuality(Object quality) {
        this.quality = quality;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setThumbnil(String thumbnil) {
        this.thumbnil = thumbnil;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
