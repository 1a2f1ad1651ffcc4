/*
 * Describes one rendition of a media item, with its source URL in src and its configured width and
 * height, as listed in a MediaNode's display_resources.
 */
package app.media.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DisplayResource implements Serializable {

    /**
     * Both dimensions default to 0 when the JSON omits them, so a width-to-height ratio taken from
     * them would divide by zero.
     */
    @SerializedName("config_height")
    private int config_height;

    @SerializedName("config_width")
    private int config_width;

    @SerializedName("src")
    private String src;

    public int getConfig_height() {
        return config_height;
    }

    public int getConfig_width() {
        return config_width;
    }

    public String getSrc() {
        return src;
    }

    public void setConfig_height(int config_height) {
        this.config_height = config_height;
    }

    public void setConfig_width(int config_width) {
        this.config_width = config_width;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
