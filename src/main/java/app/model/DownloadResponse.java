/*
 * Gson target for a download-service reply, with capitalized JSON keys mapped to fields by
 * @SerializedName. Only the VideoResult list has a concrete element type; the error log and the
 * HTML data stay untyped Objects.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DownloadResponse {

    /**
     * Starts null, so when the key is absent the getter returns null rather than an empty list.
     */
    @SerializedName("ErrorLog")
    private List<Object> errorLog = null;
    /**
     * Typed as Object, so Gson builds whatever the JSON holds, such as a String, a number, a List
     * or a map.
     */
    @SerializedName("HTMLData")
    private Object hTMLData;
    /**
     * Stays false when the key is missing from the JSON.
     */
    @SerializedName("InternalDownload")
    private boolean internalDownload;
    @SerializedName("NeedClientExecution")
    private boolean needClientExecution;
    @SerializedName("Status")
    private String status;
    @SerializedName("VideoResult")
    private List<VideoResult> videoResult = null;

    public List<Object> getErrorLog() {
        return errorLog;
    }

    public Object getHTMLData() {
        return hTMLData;
    }

    public String getStatus() {
        return status;
    }

    public List<VideoResult> getVideoResult() {
        return videoResult;
    }

    public boolean isInternalDownload() {
        return internalDownload;
    }

    public boolean isNeedClientExecution() {
        return needClientExecution;
    }

    public void setErrorLog(List<Object> errorLog) {
        this.errorLog = errorLog;
    }

    public void setHTMLData(Object hTMLData) {
        this.hTMLData = hTMLData;
    }

    public void setInternalDownload(boolean internalDownload) {
        this.internalDownload = internalDownload;
    }

    public void setNeedClientExecution(boolean needClientExecution) {
        this.needClientExecution = needClientExecution;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setVideoResult(List<VideoResult> videoResult) {
        this.videoResult = videoResult;
    }
}
