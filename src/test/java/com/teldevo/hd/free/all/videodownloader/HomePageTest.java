/*
 * Robolectric tests that drive the landing screen's home fragment through its views: pasting
 * clipboard text into the search field, the download button, the web preview, the auto-copy and
 * auto-save switches and the platform tiles. They check the resulting toasts, dialogs, started
 * activities and services. Each test starts from openHome, which builds AppLandingActivity and
 * keeps the HomeFragment's root view in home; every view lookup goes through that view. The pasted
 * link sits in a companion object shared by all tests, so it is reset to "None" before and after
 * each one. The click helpers drain the main looper after acting, so posted work has run before
 * anything is asserted.
 */
package com.teldevo.hd.free.all.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.rw.videowebview.VideoWebview;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.suke.widget.SwitchButton;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppAllPlatformsActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppFbPrivateLandingActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppInstagramLandingActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppInstagramLoginActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppLandingActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.BrowserActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppWhatsAppStatusesLandingActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppWhatsappCleanerLandingActivity;
import com.teldevo.hd.free.all.videodownloader.app_service.AppAutoCopyService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.clipboard.HomeFragment;
import app.ads.AdLoader;
import app.dailymotion.ui.VimeoFragment;
import app.util2.PlatformCatalog;
import app.util2.PreferencesHelper;
import app.model.CategoryItem;

import java.util.List;
import java.util.Map;

/** The home page (page 0 of the landing screen): paste, preview, download, auto-copy, tiles. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    /**
     * TikTok video link used as the pasted URL; the tests expect the app to file it under the
     * "TIKTOK" model key.
     */
    private static final String TIKTOK = "https://www.tiktok.com/@someone/video/7012345678901234567";

    private Application app;
    private Activity landing;
    /**
     * Root view of the HomeFragment found in openHome; it stays null if no such fragment exists,
     * which fails setup.
     */
    private View home;

    @Before
    public void openHome() {
        app = RuntimeEnvironment.getApplication();
        // The pasted link outlives a single test because it is static, so it is cleared before the
        // activity is built and cannot seed the field or the preview.
        HomeFragment.Companion.setPastedVideoUrl("None");
        landing = Robolectric.buildActivity(AppLandingActivity.class).setup().get();
        // Setup leaves fragment work posted; idling lets it run so the HomeFragment and its view
        // exist before the search below.
        ShadowLooper.idleMainLooper();
        // Walks every attached fragment and keeps the view of the last HomeFragment found.
        for (Fragment f : ((FragmentActivity) landing).getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                home = f.requireView();
            }
        }
        assertNotNull(home);
    }

    @After
    public void reset() {
        // Cleared again afterwards for the same reason as in openHome.
        HomeFragment.Companion.setPastedVideoUrl("None");
        // The helper is a process-wide singleton: later tests would see the login.
        PreferencesHelper.getPreferencesInstance(app).putBoolean(PreferencesHelper.APP_ISINSTALOGIN, false);
    }

    /**
     * Sets a plain-text primary clip with an empty label; the paste button reads the clipboard set
     * here.
     */
    private void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
    }

    /**
     * Clicks, then drains the main looper so toasts, dialogs and activity starts are recorded
     * before the caller asserts.
     */
    private void click(int id) {
        home.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Current text of the search field, the field the paste and download buttons share.
     */
    private String field() {
        return ((EditText) home.findViewById(R.id.etSearch)).getText().toString();
    }

    @Test
    public void pasteTikTokLink_thenDownload_opensPlatformScreenOnTikTokWithTheLink() {
        // Storage is granted up front so the download click goes straight on instead of raising a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        copy(TIKTOK);
        click(R.id.cvPaste);
        assertEquals(app.getString(R.string.link_pasted), ShadowToast.getTextOfLatestToast());
        assertEquals(TIKTOK, field());

        // Download passes the field's link to the platform screen with model "TIKTOK", stores it
        // in the companion and empties the field.
        click(R.id.cvDownload);
        Intent started = shadowOf(landing).getNextStartedActivity();
        assertEquals(AppAllPlatformsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("TIKTOK", started.getStringExtra("Model"));
        assertEquals(TIKTOK, HomeFragment.Companion.getPastedVideoUrl());
        assertEquals("", field());
    }

    @Test
    public void typedLink_downloadAsksForStorage_thenOpensItsPageShowingTheLink() {
        String vimeo = "https://vimeo.com/76979871";
        // Answering the launch request first means the later grant answers the request raised by
        // the download click.
        Screens.answerAsked(landing, PackageManager.PERMISSION_DENIED); // the gallery's request at launch
        ((EditText) home.findViewById(R.id.etSearch)).setText(vimeo);
        click(R.id.cvDownload);
        Screens.answerAsked(landing, PackageManager.PERMISSION_GRANTED);

        // The screen opened by the download; its fragments are searched for the Vimeo page.
        AppAllPlatformsActivity screen = (AppAllPlatformsActivity) Screens.next(landing);
        // Returns on the first VimeoFragment whose field holds the link; the AssertionError below
        // is reached only when no such fragment exists.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof VimeoFragment) {
                assertEquals(vimeo, ((EditText) f.requireView().findViewById(R.id.etSearch)).getText().toString());
                return;
            }
        }
        throw new AssertionError("Vimeo page not shown");
    }

    @Test
    public void pasteHello_showsNotSupported_andLeavesTheFieldEmpty() {
        // Text with no link is rejected: a not-supported toast, an empty field, and the companion
        // still "None".
        copy("hello");
        click(R.id.cvPaste);
        assertEquals(app.getString(R.string.video_url_not_supported), ShadowToast.getTextOfLatestToast());
        assertEquals("", field());
        assertEquals("None", HomeFragment.Companion.getPastedVideoUrl());
    }

    @Test
    public void emptyClipboardAndEmptyField_haveTheirOwnToasts() {
        // An empty clip gets its own toast, distinct from the unsupported-text one.
        copy("");
        click(R.id.cvPaste);
        assertEquals(app.getString(R.string.not_to_paste), ShadowToast.getTextOfLatestToast());

        // With storage granted, the download click reaches the empty-field check and shows that
        // toast instead of a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.cvDownload);
        assertEquals(app.getString(R.string.saskkikikki), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pastedLinkIsPreviewed_fullScreenVideoShowsInTheFrame_clearEmptiesAll() {
        copy(TIKTOK);
        click(R.id.cvPaste);
        // Pasting also shows the preview and loads the link in its WebView.
        VideoWebview preview = home.findViewById(R.id.andExoPlayerView);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(TIKTOK, shadowOf(preview.getWebView()).getLastLoadedUrl());

        // Drives the preview's WebChromeClient directly: showing a custom view puts it in
        // videoFrame and hides the WebView; hiding it empties the frame and shows the WebView
        // again.
        WebChromeClient chrome = shadowOf(preview.getWebView()).getWebChromeClient();
        View video = new View(landing);
        chrome.onShowCustomView(video, () -> { });
        assertEquals(View.VISIBLE, preview.videoFrame.getVisibility());
        assertEquals(video, preview.videoFrame.getChildAt(0));
        assertEquals(View.GONE, preview.getWebView().getVisibility());
        chrome.onHideCustomView();
        assertEquals(0, preview.videoFrame.getChildCount());
        assertEquals(View.VISIBLE, preview.getWebView().getVisibility());

        // Clear empties the field and hides the whole preview, not only the WebView.
        click(R.id.ivClear);
        assertEquals("", field());
        assertEquals(View.GONE, preview.getVisibility());
    }

    @Test
    public void autoCopySwitch_onSdk35ShowsTheDialogInsteadOfTheService_andGotItTurnsItOff() {
        // API 35 >= Q: the code shows the SweetAlert dialog and starts no service.
        SwitchButton copySwitch = home.findViewById(R.id.switchCopyService);
        // Checking the switch in code fires its change listener as a tap would.
        copySwitch.setChecked(true);
        ShadowLooper.idleMainLooper();
        TextView label = home.findViewById(R.id.tvAutoCopy2);
        assertEquals(app.getString(R.string.tututututu_off), label.getText().toString());
        // The label has flipped, yet no service start was recorded.
        assertNull(shadowOf(app).getNextStartedService());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.edwere), ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());

        // Confirming the dialog unchecks the switch, restores the label and stops the auto-copy
        // service.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(copySwitch.isChecked());
        assertEquals(app.getString(R.string.tututututu), label.getText().toString());
        assertEquals(AppAutoCopyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void autoCopyService_showsItsNotification_whoseStopActionEndsIt() {
        // Creates the service and delivers a start command with startId 1; it must go to the
        // foreground with one notification.
        ServiceController<AppAutoCopyService> controller = Robolectric.buildService(AppAutoCopyService.class).create().startCommand(0, 1);
        AppAutoCopyService service = controller.get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("Auto-Copy is active.", shadowOf(shown).getContentTitle().toString());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());

        Notification.Action stop = shown.actions[0];
        assertEquals("Stop Auto Copy Feature", stop.title.toString());
        // The saved intent of the stop action's PendingIntent is sent back as a second start
        // command, startId 2, after which the service must have stopped itself and left the
        // foreground.
        Intent stopIntent = shadowOf(stop.actionIntent).getSavedIntent();
        controller.withIntent(stopIntent).startCommand(0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void autoSaveSwitch_withoutAPastedLinkSaysSo_withOneDownloadsIt() {
        SwitchButton saveSwitch = home.findViewById(R.id.switchSaveService);
        saveSwitch.setChecked(true);
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.save_off), ((TextView) home.findViewById(R.id.tvAutoSave2)).getText().toString());
        // With no pasted link, turning auto-save on only shows a toast.
        assertEquals(app.getString(R.string.nopepe), ShadowToast.getTextOfLatestToast());

        // Unchecked first so that checking again after the paste fires a change.
        saveSwitch.setChecked(false);
        copy(TIKTOK);
        click(R.id.cvPaste);
        saveSwitch.setChecked(true);
        ShadowLooper.idleMainLooper();
        // With a link pasted, turning auto-save on opens the platform screen on TikTok.
        assertEquals("TIKTOK", shadowOf(landing).getNextStartedActivity().getStringExtra("Model"));
    }

    /**
     * The holder exists only for a position that is laid out and bound; otherwise
     * findViewHolderForAdapterPosition returns null and the click throws.
     */
    private void clickTile(int recyclerId, int position) {
        RecyclerView list = home.findViewById(recyclerId);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        holder.itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void everyPublicTile_opensThePlatformScreenOnItsTab_andWhatsAppTilesTheStatuses() {
        // Builds the expected tile list; each click must start a screen whose "Model" extra equals
        // that tile's item key.
        List<CategoryItem> tiles = PlatformCatalog.Companion.fillPublicPlatforms(app);
        for (int i = 0; i < tiles.size(); i++) {
            clickTile(R.id.recyclerViewInnerPlatforms, i);
            Intent started = shadowOf(landing).getNextStartedActivity();
            // Positions 0 to 15 open the platform screen; position 16 and later open the WhatsApp
            // statuses screen.
            Class<?> screen = i < 16 ? AppAllPlatformsActivity.class : AppWhatsAppStatusesLandingActivity.class;
            assertEquals(screen.getName(), started.getComponent().getClassName());
            assertEquals(tiles.get(i).getItemKey(), started.getStringExtra("Model"));
        }
    }

    @Test
    public void privateTiles_openFbPrivate_theBrowserOnTheirSite_andIgtvAsksForLogin() {
        clickTile(R.id.recyclerViewPrivate, 0);
        assertEquals(AppFbPrivateLandingActivity.class, Screens.next(landing).getClass());

        // Private tiles 1 to 3 open the browser, whose first child in the WebView container must
        // have loaded the matching site.
        String[] sites = {"https://www.instagram.com", "https://www.dailymotion.com", "https://www.vimeo.com"};
        for (int i = 0; i < sites.length; i++) {
            clickTile(R.id.recyclerViewPrivate, i + 1);
            Activity browser = Screens.next(landing);
            assertEquals(BrowserActivity.class, browser.getClass());
            FrameLayout page = browser.findViewById(R.id.mLayoutWebViewContainer);
            assertEquals(sites[i], shadowOf((android.webkit.WebView) page.getChildAt(0)).getLastLoadedUrl());
        }

        // Logged out, tile 4 shows a login dialog; its negative button only dismisses it.
        PreferencesHelper.getPreferencesInstance(app).putBoolean(PreferencesHelper.APP_ISINSTALOGIN, false);
        clickTile(R.id.recyclerViewPrivate, 4);
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        login.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(login.isShowing());
        // Drops the starts queued so far so the next read returns the one made by the positive
        // button.
        shadowOf(landing).clearNextStartedActivities();
        clickTile(R.id.recyclerViewPrivate, 4);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(AppInstagramLoginActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());

        // Logged in, tile 4 skips the dialog and opens the Instagram landing screen.
        PreferencesHelper.getPreferencesInstance(app).putBoolean(PreferencesHelper.APP_ISINSTALOGIN, true);
        clickTile(R.id.recyclerViewPrivate, 4);
        assertEquals(AppInstagramLandingActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());

        // Tile 5 opens the WhatsApp cleaner screen.
        clickTile(R.id.recyclerViewPrivate, 5);
        assertEquals(AppWhatsappCleanerLandingActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void autoCopyService_keepsTheCopiedTextOutOfTheLog_andTakesALinkClip() {
        // The service is started so its clipboard listener is active; the test finally sets a clip
        // holding only a URI, with no text, and passes only if nothing throws on it.
        Robolectric.buildService(AppAutoCopyService.class).create().startCommand(0, 1);
        copy("my-secret-password");
        // Every log line under the service's tag is checked; the message doubles as the failure
        // text.
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("CopyServiceApp:")) {
            assertFalse(line.msg, line.msg.contains("my-secret-password"));
        }
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newRawUri("", Uri.parse("content://media/external/video/media/7")));
    }

    @Test
    public void tileWhoseAdFailsToShow_stillOpensItsScreen() {
        // Replaces the static interstitial with one whose show reports a failure through the
        // callback set on it, so the tile's screen must be opened from the failure path.
        AdLoader.staticInterstitialAd = new InterstitialAd() {
            private FullScreenContentCallback callback;

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                this.callback = callback;
            }

            @Override
            public void show(Activity activity) { // an ad already shown: the SDK reports it to the callback set
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(0, "The ad has already been shown.", "com.google.android.gms.ads"));
                }
            }
        };
        try {
            // Earlier queued starts are cleared so a null below means the click opened nothing.
            shadowOf(landing).clearNextStartedActivities();
            clickTile(R.id.recyclerViewPrivate, 0);
            Intent started = shadowOf(landing).getNextStartedActivity();
            assertNotNull("no screen opened", started);
            assertEquals(AppFbPrivateLandingActivity.class.getName(), started.getComponent().getClassName());
        } finally {
            // The ad is static, so it is reset even when an assertion fails.
            AdLoader.staticInterstitialAd = null;
        }
    }

    /**
     * Builds a request and an error and passes them straight to the WebView's client; page sets
     * isForMainFrame and code is a WebViewClient error constant.
     */
    private static void fail(WebView web, String url, boolean page, int code) {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return page; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return "failed"; }
        };
        shadowOf(web).getWebViewClient().onReceivedError(web, request, error);
    }

    @Test
    public void preview_reloadsThePastedLinkOnlyWhenAnotherPageFails() {
        copy(TIKTOK);
        click(R.id.cvPaste);
        WebView web = ((VideoWebview) home.findViewById(R.id.andExoPlayerView)).getWebView();
        String next = "https://www.tiktok.com/@someone";
        web.loadUrl(next); // the user follows a link in the preview

        // A subresource failure and a main-frame failure of the pasted link itself must both leave
        // the WebView on next.
        fail(web, "snssdk1233://feed", false, WebViewClient.ERROR_UNSUPPORTED_SCHEME); // one of its parts
        fail(web, TIKTOK, true, WebViewClient.ERROR_UNKNOWN); // a page that is the pasted link itself
        assertEquals(next, shadowOf(web).getLastLoadedUrl());

        // A main-frame failure on any other URL reloads the pasted link.
        fail(web, "intent://user/someone", true, WebViewClient.ERROR_UNSUPPORTED_SCHEME);
        assertEquals(TIKTOK, shadowOf(web).getLastLoadedUrl());

        web.loadUrl(next);
        clickTile(R.id.recyclerViewInnerPlatforms, 0); // picking a platform drops the pasted link
        // With the pasted link dropped, the same failure leaves the WebView on next.
        fail(web, "intent://user/someone", true, WebViewClient.ERROR_UNSUPPORTED_SCHEME);
        assertEquals(next, shadowOf(web).getLastLoadedUrl());
    }
}
