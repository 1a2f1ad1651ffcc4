/*
 * Relays each click on its view to onClickCvDownload of the BrowserActivity passed to the
 * constructor, holding no state besides that activity reference.
 */
package app.browser.listeners;

import android.view.View;

import com.teldevo.hd.free.all.videodownloader.app_activities.BrowserActivity;

public final class DownloadClickListener implements View.OnClickListener {
    public final BrowserActivity activity;

    @Override
    public final void onClick(View v) {
        activity.onClickCvDownload();
    }

    public DownloadClickListener(BrowserActivity browserActivity) {
        this.activity = browserActivity;
    }
}
