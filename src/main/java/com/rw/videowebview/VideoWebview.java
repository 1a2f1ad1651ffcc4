/*
 * Wraps a WebView in a FrameLayout built from a layout resource and sets it up for playing video.
 * It installs a VideoChromeClient that gets both the frame and the web view, a plain
 * WebViewClient, and enables JavaScript. Callers reach the web view through getWebView or
 * getSettings, and setWebViewClient replaces the default client.
 */
package com.rw.videowebview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.teldevo.hd.free.all.videodownloader.R;

import web.video.client.VideoChromeClient;

public class VideoWebview extends FrameLayout {

   public WebView videoWebView;
   
   public FrameLayout videoFrame;
   
   public VideoChromeClient chromeClient;
   
    public VideoWebview(Context context,
		AttributeSet attrs) {
	super(context, attrs);
	VideoWebview.inflate(context, R.layout.rw_video_webview, this);
	videoFrame = this.findViewById(R.id.video_view_frame);
	videoWebView = this.findViewById(R.id.video_view_webview);
	// The chrome client is given the frame and the web view, so both must already have been found
	// in the inflated layout.
	chromeClient=new VideoChromeClient(context,videoFrame,videoWebView);
	videoWebView.setWebChromeClient(chromeClient);
	videoWebView.setWebViewClient(new WebViewClient());
	videoWebView.getSettings().setJavaScriptEnabled(true);
    }

    public WebSettings getSettings(){
	  return videoWebView.getSettings();
     }
     
     public WebView getWebView(){
     return videoWebView;
     }

    public void setWebViewClient(WebViewClient webViewClient){
	videoWebView.setWebViewClient(webViewClient);
    }

}
