package app.media.injection;

import android.content.Context;

/**
 * Presenter of the Vimeo page, built by PresenterFactory with the Context its provider gives;
 * injected members are set only after construction.
 */
public class VimeoPresenter {

    private Context mContext;

    /**
     * Only stores the Context. No work starts in the constructor.
     */
    public VimeoPresenter(Context context) {
        this.mContext = context;
    }
}
