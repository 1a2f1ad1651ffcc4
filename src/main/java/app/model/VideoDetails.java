/*
 * Gson-mapped details nested under the data key of ApiResponse: a main video, a thumbnail, a user
 * detail and a no-watermark video, all strings. It implements Serializable so an ApiResponse
 * holding it can itself be serialized.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoDetails implements Serializable
{
    @SerializedName("mainvideo")
    public String mainvideo;

    @SerializedName("thumbnail")
    public String thumbnail;

    @SerializedName("userdetail")
    public String userdetail;

    /**
     * The key's spelling and case must match the JSON exactly, because Gson matches names
     * case-sensitively; an unmatched key leaves the field null.
     */
    @SerializedName("videowithoutWaterMark")
    public String videowithoutWaterMark;

    public String getMainvideo() {
        return mainvideo;
    }

    public void setMainvideo(String mainvideo) {
        this.mainvideo = mainvideo;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getUserdetail() {
        return userdetail;
    }

    public void setUserdetail(String userdetail) {
        this.userdetail = userdetail;
    }

    public String getVideowithoutWaterMark() {
        return videowithoutWaterMark;
    }

    public void setVideowithoutWaterMark(String videowithoutWaterMark) {
        this.videowithoutWaterMark = videowithoutWaterMark;
    }
}
