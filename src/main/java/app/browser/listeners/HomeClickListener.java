/*
 * Sends each click of the view it is set on to the held BrowserActivity's onClickImgIcHome, with
 * the activity supplied once through the constructor.
 */
package app.browser.listeners;

import android.view.View;

import com.teldevo.hd.free.all.videodownloader.app_activities.BrowserActivity;

public final class HomeClickListener implements View.OnClickListener {
    public final BrowserActivity activity;

    @Override
    public final void onClick(View v) {
        activity.onClickImgIcHome();
    }

    public HomeClickListener(BrowserActivity browserActivity) {
        this.activity = browserActivity;
    }
}
