/*
 * Wraps the Google Mobile Ads SDK for three ad formats: interstitial, banner and native.
 * loadAppAdFullScreenAd requests an interstitial and stores it in the shared staticInterstitialAd
 * field. callForAdBeforeNewActivity shows a given interstitial before starting an activity, and
 * after the ad is dismissed it requests the next one. loadAppAdMobBanner swaps a loaded AdView
 * into a container. loadAppAdMobNativeAd builds an SDK loader whose NativeAdInflater listener
 * calls onNativeAdLoaded, which inflates native_ad_layout, binds it through inflateAppNativeAd and
 * replaces the FrameLayout's children.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.teldevo.hd.free.all.videodownloader.R;

public class AdLoader {


    /**
     * Stays null until a load succeeds, is set back to null when a load fails, and is overwritten
     * by each later success. callForAdBeforeNewActivity takes its ad as a parameter and neither
     * reads nor clears this field itself.
     */
    public static InterstitialAd staticInterstitialAd;

    /**
     * The context is cast to Activity, so an interstitial must only be passed with an Activity
     * context. With no ad the intent starts at once; otherwise it starts after the ad is
     * dismissed, or when it fails to show.
     */
    public static void callForAdBeforeNewActivity(final Context context, InterstitialAd interstitialAd, final Intent intent) {
        if (interstitialAd != null) {
            // The callback is registered before show() so that both the dismissal event and the
            // show-failure event reach it.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    // The next interstitial is requested before the activity starts. The load is
                    // asynchronous, so startActivity does not wait for it, and the field is
                    // refilled later by the load callback.
                    loadAppAdFullScreenAd(context);

                    context.startActivity(intent);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    // On a show failure the intent still starts, but no new interstitial is
                    // requested on this path.
                    context.startActivity(intent);
                }
            });
            interstitialAd.show((Activity) context);
        } else {
            context.startActivity(intent);
        }
    }


    /**
     * Registers each asset view with the NativeAdView so the SDK can attribute impressions and
     * clicks, fills each view from the ad, and then attaches the ad. The headline is always set.
     * Missing body, call-to-action, rating and advertiser assets are made INVISIBLE, so they keep
     * their space, while a missing icon is GONE and collapses.
     */
    private static void inflateAppNativeAd(NativeAd nativeAd, NativeAdView adView) {

        Log.e("NativeLogger", "populateUnifiedNativeAdView: true");

        // These ids must exist in the inflated layout. If one is missing, findViewById returns
        // null and the later setText or setVisibility call on that view throws.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        String body = nativeAd.getBody();
        if (body == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            // The body is read again from the ad.
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        String callToAction = nativeAd.getCallToAction();
        if (callToAction == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        String advertiser = nativeAd.getAdvertiser();
        if (advertiser == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // setNativeAd is called only after every asset view has been registered and filled.
        adView.setNativeAd(nativeAd);

        // If the ad has no media content, getMediaContent() is null and this dereference throws a
        // NullPointerException.
        VideoController videoController = nativeAd.getMediaContent().getVideoController();

        // the controller only has video content once one has been attached
        if (videoController.hasVideoContent()) {
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }

                @Override
                public void onVideoMute(boolean isMuted) {
                    super.onVideoMute(isMuted);
                }

                @Override
                public void onVideoPause() {
                    super.onVideoPause();
                }

                @Override
                public void onVideoPlay() {
                    super.onVideoPlay();
                }

                @Override
                public void onVideoStart() {
                    super.onVideoStart();
                }
            });
        }

    }

    /**
     * Entry point used by NativeAdInflater. The layout is inflated with a null parent, so the
     * attributes of its root are not resolved against the FrameLayout. Clearing the layout first
     * makes each new ad replace the previous one instead of stacking on it.
     */
    public static void onNativeAdLoaded(LayoutInflater inflater, FrameLayout layout, NativeAd unifiedNativeAd) {
        Log.e("NativeLogger", "onUnifiedNativeAdLoaded: ");
        NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.native_ad_layout, null);
        inflateAppNativeAd(unifiedNativeAd, adView);
        layout.removeAllViews();
        layout.addView(adView);
    }


    /**
     * The ad unit id comes from a string resource and the request runs asynchronously, so the
     * result appears in staticInterstitialAd only once a callback fires. An exception thrown
     * synchronously, such as one from a missing resource, is printed and not propagated.
     */
    public static void loadAppAdFullScreenAd(final Context context) {
        try {
            String adUnitId = context.getString(R.string.interstitial_ad_id);
            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(context, adUnitId, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            super.onAdFailedToLoad(adError);
                            staticInterstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            super.onAdLoaded(interstitialAd);
                            staticInterstitialAd = interstitialAd;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The context is cast to Activity for AdSizeHelper, so only an Activity context may be passed.
     */
    public static void loadAppAdMobBanner(Context context, final LinearLayout adContainer) {
        final AdView mAdView = new AdView(context);

        mAdView.setAdSize(AdSizeHelper.Companion
                .getAdSizeForSmartBanner((Activity) context, adContainer));

        mAdView.setAdUnitId(context.getString(R.string.banner_ad_id));

        try{
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }catch(Exception e){
            e.printStackTrace();
        }
        // Only onAdLoaded is overridden. On a successful load the container is emptied and the
        // banner added, and on a failure the container keeps its current children.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    adContainer.removeAllViews();
                    adContainer.addView(mAdView);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Builds a native ad loader whose loaded ads go through NativeAdInflater into adContainer.
     */
    public static void loadAppAdMobNativeAd(Context context, FrameLayout adContainer) {
        LayoutInflater inflater = LayoutInflater.from(context);
        String adUnitId = context.getString(R.string.native_ad_id);
        // The fully qualified SDK name is needed because this class is also named AdLoader.
        com.google.android.gms.ads.AdLoader.Builder builder =
                new com.google.android.gms.ads.AdLoader.Builder(context, adUnitId);


        NativeAdInflater listener = new NativeAdInflater(inflater, adContainer);


        // Each native ad this loader receives goes to the listener, which forwards it to
        // onNativeAdLoaded.
        builder.forNativeAd(listener);
        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        // Video in native ads starts muted.
        videoOptionsBuilder.setStartMuted(true);

        VideoOptions videoOptions = videoOptionsBuilder.build();

        // The video options reach the loader only by being wrapped in NativeAdOptions.
        NativeAdOptions.Builder nativeAdOptionsBuilder = new NativeAdOptions.Builder();
        nativeAdOptionsBuilder.setVideoOptions(videoOptions);
        NativeAdOptions nativeAdOptions = nativeAdOptionsBuilder.build();

        builder.withNativeAdOptions(nativeAdOptions);
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                Log.e("NativeLogger", "Failed: " + error);
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("NativeLogger", "onAdLoaded: NATIVE ADMOB ----------");
            }
        };
        builder.withAdListener(adListener);

        // build() is called only after the listener, the options and the AdListener are all set,
        // because later changes to the builder do not affect this loader.
        com.google.android.gms.ads.AdLoader adLoader = builder.build();

        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            adLoader.loadAd(adRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
