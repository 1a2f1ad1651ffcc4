/*
 * Declares one method that takes a BrowserActivity to inject into and returns nothing.
 */
package app.di;

import com.teldevo.hd.free.all.videodownloader.app_activities.BrowserActivity;

public interface BrowserComponent {

    void inject(BrowserActivity browserActivity);
}
