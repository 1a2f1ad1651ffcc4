/*
 * Keeps the BaseActivity given at construction in a final field that is set once and never
 * reassigned.
 */
package app.di;

import com.teldevo.hd.free.all.videodownloader.app_activities.BaseActivity;

public class ActivityModule {

    private final BaseActivity baseActivity;

    public ActivityModule(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }


}
