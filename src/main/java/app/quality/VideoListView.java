/*
 * View contract that receives the list of VideoSource items to display.
 */
package app.quality;

import app.media.model.VideoSource;

import java.util.List;

public interface VideoListView {

    void setVideoList(List<VideoSource> videoList);
}
