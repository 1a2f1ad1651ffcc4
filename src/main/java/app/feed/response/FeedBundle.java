/*
 * Gson-mapped container for a single response that carries a feed page, a reel feed and a user's
 * details side by side. Each part is bound to its JSON key by @SerializedName, and any key missing
 * from the JSON leaves that field null.
 */
package app.feed.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FeedBundle implements Serializable {

    @SerializedName("feed")
    private FeedResponse feed;

    @SerializedName("reel_feed")
    private ReelFeed reel_feed;

    @SerializedName("user_detail")
    private UserDetail user_detail;

    public FeedResponse getFeed() {
        return feed;
    }

    public ReelFeed getReel_feed() {
        return reel_feed;
    }

    public UserDetail getUser_detail() {
        return user_detail;
    }

    public void setFeed(FeedResponse feed) {
        this.feed = feed;
    }

    public void setReel_feed(ReelFeed reel_feed) {
        this.reel_feed = reel_feed;
    }

    public void setUser_detail(UserDetail user_detail) {
        this.user_detail = user_detail;
    }
}
