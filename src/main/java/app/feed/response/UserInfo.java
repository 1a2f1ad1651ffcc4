package app.feed.response;

import app.model.MediaUrl;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An Instagram user: the owner of a reel, or user_detail.user of full_detail_info, where
 * hd_profile_pic_url_info holds the large profile picture.
 */
public class UserInfo implements Serializable {

    /**
     * Kept as a String. Gson reads a numeric JSON pk into its text form.
     */
    @SerializedName("pk")
    private String pk;

    @SerializedName("full_name")
    private String full_name;

    @SerializedName("username")
    private String username;

    @SerializedName("profile_pic_url")
    private String profile_pic_url;

    /**
     * Gson leaves this null when the key is absent, as it may be for a reel owner. Check it before
     * calling getUrl().
     */
    @SerializedName("hd_profile_pic_url_info")
    private MediaUrl hdProfileModel;

    public String getPk() {
        return pk;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getUsername() {
        return username;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    public MediaUrl getHdProfileModel() {
        return hdProfileModel;
    }
}
