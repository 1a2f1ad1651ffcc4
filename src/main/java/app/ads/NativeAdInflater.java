package app.ads;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Carries the inflater and the target container that a loaded native ad is inflated into.
 */
public final class NativeAdInflater implements e.g.b.c.a.c0.b_2.c_2 {
    public final LayoutInflater inflater;
    public final FrameLayout layout;

    public NativeAdInflater(LayoutInflater inflater, FrameLayout layout) {
        this.inflater = inflater;
        this.layout = layout;
    }
}
