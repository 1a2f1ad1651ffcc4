package web.video.client;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Shows a page's full-screen video in the sibling frame in place of the web view, and brings the
 * web view back when the page leaves full screen.
 */
public class VideoChromeClient extends WebChromeClient {

    private final Context context;
    private final FrameLayout videoFrame;
    private final WebView webView;
    /**
     * Non-null exactly while a full-screen view is shown; its callback is held alongside it.
     */
    private View customView;
    private CustomViewCallback customViewCallback;

    public VideoChromeClient(Context context, FrameLayout videoFrame, WebView webView) {
        this.context = context;
        this.videoFrame = videoFrame;
        this.webView = webView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one full-screen view at a time; a second request is refused.
        if (customView != null) {
            // Tells the page at once that the new view is done, so it does not wait for a view
            // that never appears.
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        videoFrame.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoFrame.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        videoFrame.removeView(customView);
        videoFrame.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        // Cleared before the callback runs, so a show request made from inside the callback is
        // accepted.
        customView = null;
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
    }
}
