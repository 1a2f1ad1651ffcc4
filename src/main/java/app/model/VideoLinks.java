/*
 * Plain holder of a video URL and a thumbnail URL, passed to FetchListener when fetching
 * completes; it is neither Parcelable nor Serializable.
 */
package app.model;

public class VideoLinks {
    private String itemThumbnailUrl;
    private String itemVideoUrl;

    public VideoLinks() {
    }

    /**
     * Takes the video URL first, then the thumbnail URL.
     */
    public VideoLinks(String itemVideoUrl, String itemThumbnailUrl) {
        this.itemVideoUrl = itemVideoUrl;
        this.itemThumbnailUrl = itemThumbnailUrl;
    }

    public String getItemThumbnailUrl() {
        return itemThumbnailUrl;
    }

    public String getItemVideoUrl() {
        return itemVideoUrl;
    }

    public void setItemThumbnailUrl(String itemThumbnailUrl) {
        this.itemThumbnailUrl = itemThumbnailUrl;
    }

    public void setItemVideoUrl(String itemVideoUrl) {
        this.itemVideoUrl = itemVideoUrl;
    }
}
