/*
 * Adapts the SDK's native-ad-loaded callback to AdLoader.onNativeAdLoaded. It carries the inflater
 * and target FrameLayout captured at construction, so each loaded ad replaces that layout's
 * contents.
 */
package app.ads;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

public final class NativeAdInflater implements NativeAd.OnNativeAdLoadedListener {
    public final LayoutInflater inflater;
    public final FrameLayout layout;

    public NativeAdInflater(LayoutInflater inflater, FrameLayout layout) {
        this.inflater = inflater;
        this.layout = layout;
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        AdLoader.onNativeAdLoaded(this.inflater, this.layout, nativeAd);
    }
}
