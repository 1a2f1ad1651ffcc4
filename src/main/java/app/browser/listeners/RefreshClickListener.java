/*
 * Delegates each click on its view to onClickRefresh on the stored BrowserActivity, so the refresh
 * handling itself lives in the activity.
 */
package app.browser.listeners;

import android.view.View;

import com.teldevo.hd.free.all.videodownloader.app_activities.BrowserActivity;

public final class RefreshClickListener implements View.OnClickListener {
    public final BrowserActivity activity;

    @Override
    public final void onClick(View v) {
        activity.onClickRefresh();
    }

    public RefreshClickListener(BrowserActivity browserActivity) {
        this.activity = browserActivity;
    }
}
