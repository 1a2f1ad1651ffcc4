/*
 * Gson model for one format entry, mapped from JSON "format_id" and "url"; the id can also be set
 * afterwards, while the url is read-only.
 */
package app.video.info;

import com.google.gson.annotations.SerializedName;

public class VideoFormat {

    public String getFormatId() {
        return formatId;
    }

    public void setFormatId(String formatId) {
        this.formatId = formatId;
    }

    @SerializedName("format_id")
    private String formatId;
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }

}
