/*
 * Middle link between GraphqlResponse and ShortcodeMedia. It holds only the object under
 * shortcode_media, which stays null when that key is missing.
 */
package app.media.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MediaWrapper implements Serializable {

    @SerializedName("shortcode_media")
    private ShortcodeMedia shortcode_media;

    public ShortcodeMedia getShortcode_media() {
        return shortcode_media;
    }

    public void setShortcode_media(ShortcodeMedia shortcode_media) {
        this.shortcode_media = shortcode_media;
    }
}
