package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.teldevo.hd.free.all.videodownloader.R;

import e.g.b.c.a.e_2;
import e.g.b.c.a.f_2;
import e.g.b.c.a.i_2;
import e.g.b.c.a.l_2;
import e.g.b.c.a.m_2;
import e.g.b.c.a.r;
import e.g.b.c.a.s;
import e.g.b.c.a.v.d_2;
import e.g.b.c.f.a.aq;
import e.g.b.c.f.a.ar;
import e.g.b.c.f.a.au;
import e.g.b.c.f.a.bu;
import e.g.b.c.f.a.cr;
import e.g.b.c.f.a.mx;
import e.g.b.c.f.a.nt;
import e.g.b.c.f.a.ot;
import e.g.b.c.f.a.q50;
import e.g.b.c.f.a.rp;
import e.g.b.c.f.a.t80;
import e.g.b.c.f.a.tr;
import e.g.b.c.f.a.u80;
import e.g.b.c.f.a.uq;
import e.g.b.c.f.a.xt;

import java.util.Objects;

/**
 * Shows, preloads and attaches ads; the only interstitial kept between calls is
 * staticInterstitialAd, replaced on each load and cleared on failure.
 */
public class AdLoader {


    public static e.g.b.c.a.a0.a staticInterstitialAd;

    /**
     * The context is cast to Activity, so an interstitial must only be passed with an Activity
     * context. With no ad the intent starts at once; otherwise it starts only after the ad is
     * dismissed.
     */
    public static void callForAdBeforeNewActivity(final Context context, e.g.b.c.a.a0.a interstitialAd, final Intent intent) {
        if (interstitialAd != null) {
            interstitialAd.d((Activity) context);
            interstitialAd.b(new l_2() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    // Starts loading the next interstitial before leaving, so staticInterstitialAd
                    // can be filled for a later transition.
                    loadAppAdFullScreenAd(context);

                    context.startActivity(intent);
                }
            });
        } else {
            context.startActivity(intent);
        }
    }


    /**
     * Binds one native ad into a view from native_ad_layout; every asset view id below must exist
     * in that layout or the casts and visibility calls fail.
     */
    private static void inflateAppNativeAd(e.g.b.c.a.c0.b_2 nativeAd, NativeAdView adView) {

        Log.e("NativeLogger", "populateUnifiedNativeAdView: true");

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        t80 nativeAdImpl = (t80) nativeAd;

        String headline;
        try {
            headline = nativeAdImpl.a_4.b();
        } catch (RemoteException ex) {
            e.g.b.c.a.x.a.D2("", ex);
            headline = null;
        }
        ((TextView) adView.getHeadlineView()).setText(headline);

        String body;
        try {
            body = nativeAdImpl.a_4.f();
        } catch (RemoteException ex) {
            e.g.b.c.a.x.a.D2("", ex);
            body = null;
        }
        // A null body hides the view with INVISIBLE rather than GONE, so the layout keeps its
        // space.
        if (body == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            String bodyText;
            try {
                // The body is read again from the ad, so a RemoteException here leaves the view
                // visible with null text.
                bodyText = nativeAdImpl.a_4.f();
            } catch (RemoteException ex) {
                e.g.b.c.a.x.a.D2("", ex);
                bodyText = null;
            }
            ((TextView) adView.getBodyView()).setText(bodyText);
        }

        String callToAction;
        try {
            callToAction = nativeAdImpl.a_4.k();
        } catch (RemoteException ex) {
            e.g.b.c.a.x.a.D2("", ex);
            callToAction = null;
        }
        if (callToAction == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            String callToActionText;
            try {
                callToActionText = nativeAdImpl.a_4.k();
            } catch (RemoteException ex) {
                e.g.b.c.a.x.a.D2("", ex);
                callToActionText = null;
            }
            ((TextView) adView.getCallToActionView()).setText(callToActionText);
        }

        // The icon alone uses GONE when absent; other missing assets stay INVISIBLE.
        if (nativeAdImpl.c == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAdImpl.c.b);
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // A missing star rating hides the bar; otherwise the Double rating is given to the
        // RatingBar as a float.
        if (nativeAd.a() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.a().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        String advertiser;
        try {
            advertiser = nativeAdImpl.a_4.h();
        } catch (RemoteException ex) {
            e.g.b.c.a.x.a.D2("", ex);
            advertiser = null;
        }
        if (advertiser == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            String advertiserText;
            try {
                advertiserText = nativeAdImpl.a_4.h();
            } catch (RemoteException ex) {
                e.g.b.c.a.x.a.D2("", ex);
                advertiserText = null;
            }
            ((TextView) adView.getAdvertiserView()).setText(advertiserText);
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Registers the ad with the view after all asset views have been filled.
        adView.setNativeAd(nativeAd);

        xt mediaContent = null;
        try {
            if (nativeAdImpl.a_4.x() != null) {
                mediaContent = new xt(nativeAdImpl.a_4.x());
            }
        } catch (RemoteException ex) {
            e.g.b.c.a.x.a.D2("", ex);
        }
        try {
            // If no media content was built above, mediaContent is null here and this dereference
            // throws a NullPointerException, which the RemoteException handler does not catch.
            if (mediaContent.a.h() != null) {
                mediaContent.b.b(mediaContent.a.h());
            }
        } catch (RemoteException ex) {
            e.g.b.c.a.x.a.D2("Exception occurred while getting video controller", ex);
        }

        r onceVideoEnded = mediaContent.b;

        // the controller only has video content once one has been attached
        boolean hasVideoContent;
        // The controller field is read under the controller's own lock, so the check matches a
        // consistent attachment state.
        synchronized (onceVideoEnded.a_4) {
            hasVideoContent = onceVideoEnded.b != null;
        }

        if (hasVideoContent) {
            // The callbacks only forward to the base class and add no behaviour.
            onceVideoEnded.a(new r.a() {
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
     * Replaces anything already in the container, so repeated loads show only the newest native
     * ad.
     */
    public static void onNativeAdLoaded(LayoutInflater inflater, FrameLayout layout, e.g.b.c.a.c0.b_2 unifiedNativeAd) {
        Log.e("NativeLogger", "onUnifiedNativeAdLoaded: ");
        // Inflated with a null parent, so the layout's root layout params are not applied until
        // the view is added to the container.
        NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.native_ad_layout, null);
        inflateAppNativeAd(unifiedNativeAd, adView);
        layout.removeAllViews();
        layout.addView(adView);
    }


    /**
     * Load failures leave staticInterstitialAd null, and callers then fall through to starting the
     * activity directly. Exceptions thrown while building the request are only printed.
     */
    public static void loadAppAdFullScreenAd(final Context context) {
        try {
            String adUnitId = context.getString(R.string.interstitial_ad_id);
            f_2.a builder = new f_2.a();
            f_2 adRequest = new f_2(builder);

            e.g.b.c.a.a0.a.a(context, adUnitId, adRequest,
                    new e.g.b.c.a.a0.b_2() {
                        @Override
                        public void onAdFailedToLoad(m_2 adError) {
                            super.onAdFailedToLoad(adError);
                            staticInterstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded(e.g.b.c.a.a0.a interstitialAd) {
                            super.onAdLoaded(interstitialAd);
                            staticInterstitialAd = interstitialAd;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The context is cast to Activity to size the banner. The banner joins the container only
     * after it loads, so an empty container stays as it is on failure.
     */
    public static void loadAppAdMobBanner(Context context, final LinearLayout adContainer) {
        final i_2 mAdView = new i_2(context);

        mAdView.setAdSize(AdSizeHelper.Companion
                .getAdSizeForSmartBanner((Activity) context, adContainer));

        mAdView.setAdUnitId(context.getString(R.string.banner_ad_id));

        try{
            f_2.a builder = new f_2.a();
            f_2 adRequest = new f_2(builder);
            mAdView.a(adRequest);
        }catch(Exception e){
            e.printStackTrace();
        }
        mAdView.setAdListener(new e.g.b.c.a.c_2() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    // Clears old content first so a reload does not stack banners.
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
     * Each step that can raise RemoteException is logged and skipped, so a load is still tried.
     */
    public static void loadAppAdMobNativeAd(Context context, FrameLayout adContainer) {
        LayoutInflater inflater = LayoutInflater.from(context);
        String adUnitId = context.getString(R.string.native_ad_id);
        e.g.b.c.a.x.a.g(context, "context cannot be null");
        ar clientFactory = cr.a.c;
        q50 adapterCreator = new q50();
        Objects.requireNonNull(clientFactory);
        tr builder = (tr) new uq(clientFactory, context, adUnitId, adapterCreator)
                .d(context, false);


        NativeAdInflater listener = new NativeAdInflater(inflater, adContainer);


        try {
            builder.d4(new u80(listener));
        } catch (RemoteException ex) {
            e.g.b.c.a.x.a.L2("Failed to add google native ad listener", ex);
        }
        s.a videoOptionsBuilder = new s.a();
        // Turns on the first option in the video options builder; the flag's meaning is not
        // visible here.
        videoOptionsBuilder.a = true;

        s adOptions = new s(videoOptionsBuilder);

        d_2.a builder2 = new d_2.a();
        builder2.e = adOptions;
        d_2 nativeAdOptions = new d_2(builder2);

        try {
            builder.d1(new mx(nativeAdOptions));
        } catch (RemoteException ex) {
            e.g.b.c.a.x.a.L2("Failed to specify native ad options", ex);
        }
        e.g.b.c.a.c_2 adListener = new e.g.b.c.a.c_2() {
            @Override
            public void onAdFailedToLoad(m_2 error) {
                super.onAdFailedToLoad(error);
                Log.e("NativeLogger", "Failed: " + error);
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("NativeLogger", "onAdLoaded: NATIVE ADMOB ----------");
            }
        };
        try {
            builder.c1(new rp(adListener));
        } catch (RemoteException ex) {
            e.g.b.c.a.x.a.L2("Failed to set AdListener.", ex);
        }

        e_2 adLoader;
        try {
            adLoader = new e_2(context, builder.b(), aq.a);
        } catch (RemoteException ex) {
            e.g.b.c.a.x.a.D2("Failed to build AdLoader.", ex);
            // If the loader cannot be built, a placeholder loader takes its place, so the load
            // call below still runs without a real request.
            bu fallbackLoader = new bu();
            adLoader = new e_2(context, new au(fallbackLoader), aq.a);
        }

        try {
            nt requestBuilder = new nt();
            // Adds this fixed id string to the request builder's id list.
            requestBuilder.d.add("B3EEABB8EE11C2BE770B684D95219ECB");
            ot adRequest = new ot(requestBuilder);
            try {
                adLoader.c.b0(adLoader.a_4.a(adLoader.b, adRequest));
            } catch (RemoteException ex) {
                e.g.b.c.a.x.a.D2("Failed to load ad.", ex);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
