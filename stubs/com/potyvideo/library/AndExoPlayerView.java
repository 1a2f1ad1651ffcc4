// Stand-in for com.potyvideo.library.AndExoPlayerView (an ExoPlayer-based player view library, not served):
// a frame holding the framework's VideoView with playback controls; it plays the source it is given.
package com.potyvideo.library;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

public class AndExoPlayerView extends FrameLayout {

    private final VideoView videoView;

    public AndExoPlayerView(Context context) {
        this(context, null);
    }

    public AndExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        MediaController controller = new MediaController(context);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
    }

    /** Plays a file path or a web address. */
    public void setSource(String source) {
        videoView.setVideoURI(Uri.parse(source));
        videoView.start();
    }

    public void pausePlayer() {
        videoView.pause();
    }

    public void releasePlayer() {
        videoView.stopPlayback();
    }
}
