package com.teldevo.hd.free.all.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.nex3z.notificationbadge.NotificationBadge;
import com.sun.net.httpserver.HttpServer;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppAllPlatformsActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppDownloadProgressActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.clipboard.HomeFragment;
import app.dailymotion.ui.AppInstaFragment;
import app.dailymotion.ui.AppRoposoFragment;
import app.dailymotion.ui.ChingariFragment;
import app.dailymotion.ui.FacebookDownloadFragment;
import app.dailymotion.ui.JoshFragment;
import app.dailymotion.ui.LikeeFragment;
import app.dailymotion.ui.MitronFragment;
import app.dailymotion.ui.ShareChatDownloadFragment;
import app.model.DownloadItem;
import app.resource.ids.ResourceIds;
import app.util2.PlatformConstants;
import app.video.dialogs.DisclaimerDialog;
import standin.StandInServer;

/**
 * The platform screen (AppAllPlatformsActivity with extra "Model") and its page-reading pages, with the pages
 * served from this machine by the stand-in host; then the progress screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformPagesTest {
    /**
     * Its root is the server's document root. JUnit makes a fresh folder for each test and deletes
     * it afterwards.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private HttpServer server;
    private String base;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Under Robolectric this is backed by ShadowDownloadManager, which records enqueued requests
     * instead of fetching anything.
     */
    private final DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);

    /**
     * Port 0 lets the system pick a free port, which is read back from the server's address.
     * Granting both storage permissions keeps downloads from waiting on a permission prompt,
     * except in tests that deny them.
     */
    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, data.getRoot());
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The download list lives on the activity's companion, so without clearing it, items from
        // an earlier test would break the size checks.
        AppAllPlatformsActivity.Companion.getList().clear();
        HomeFragment.Companion.setPastedVideoUrl("None");
    }

    @After
    public void tearDown() {
        // Stops the server at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    /** Serves a web page at base + path; returns its link. */
    private String page(String path, String head) throws Exception {
        File file = new File(data.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("<html><head>" + head + "</head><body>video</body></html>").getBytes(StandardCharsets.UTF_8));
        return base + path;
    }

    /**
     * Launches the platforms screen with extra "Model" naming the platform whose tab it should
     * show.
     */
    private AppAllPlatformsActivity open(String platform) {
        Intent intent = new Intent(app, AppAllPlatformsActivity.class).putExtra("Model", platform);
        return Robolectric.buildActivity(AppAllPlatformsActivity.class, intent).setup().get();
    }

    /**
     * Returns the root view of the first attached fragment of the given type. requireView throws
     * if that fragment has no view yet.
     */
    private static View pageOf(AppAllPlatformsActivity screen, Class<? extends Fragment> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.requireView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * Fails with "timed out" when Screens.waitFor returns false.
     */
    private static void waitFor(BooleanSupplier done) {
        assertTrue("timed out", Screens.waitFor(done));
    }

    /**
     * Compares the exact text of the latest toast, so a toast shown earlier with the same text
     * also satisfies it.
     */
    private static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Puts text on the system clipboard for the pages' paste buttons to read.
     */
    private void clip(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
    }

    private ShadowDownloadManager shadowDownloads() {
        return shadowOf(downloads);
    }

    /**
     * Types the link into the page's search field, taps download, and runs the main looper so the
     * immediate results, such as refusal toasts, are in place before the caller checks them.
     */
    private void download(View page, String link) {
        ((EditText) page.findViewById(R.id.etSearch)).setText(link);
        page.findViewById(R.id.cvDownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One page as a user tries it: another platform's link is refused at paste and at download; its own link
     * is pasted and downloads the video its page names (file name Download-Video-PLATFORM-yy-MM-dd-HH-mm-ss.mp4, "download
     * started", success toast on completion); the progress screen lists it and cancel removes it; a page
     * without a video gives the failure message and enqueues nothing.
     */
    private void tryPage(AppAllPlatformsActivity screen, Class<? extends Fragment> type, String platform,
                         String otherLink, String pasteRefused, String wrongLink,
                         String link, String video, String noVideoLink, String noVideoMessage) throws Exception {
        // The whole path runs against one fragment view, so state such as the field text carries
        // from step to step.
        View page = pageOf(screen, type);
        EditText field = page.findViewById(R.id.etSearch);

        // A link from another platform is refused at download with wrongLink, and refused again at
        // paste with pasteRefused.
        download(page, otherLink);
        assertEquals(wrongLink, ShadowToast.getTextOfLatestToast());
        clip(otherLink);
        page.findViewById(R.id.cvPaste).performClick();
        assertEquals(pasteRefused, ShadowToast.getTextOfLatestToast());

        clip(link);
        // Clearing the field first shows that paste writes exactly the clipboard link instead of
        // appending to earlier text.
        field.setText("");
        page.findViewById(R.id.cvPaste).performClick();
        assertEquals(link, field.getText().toString());
        assertEquals(app.getString(R.string.link_pasted), ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.cvDownload).performClick();
        // Waits for both the request and the list item, because the request is then looked up by
        // the item's id.
        waitFor(() -> shadowDownloads().getRequestCount() == 1 && AppAllPlatformsActivity.Companion.getList().size() == 1);
        DownloadItem item = AppAllPlatformsActivity.Companion.getList().get(0);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowDownloads().getRequest(item.getItemId()));
        assertEquals(video, request.getUri().toString());
        String name = request.getTitle().toString();
        // The stamp is six hyphen-separated pairs of digits after the platform name, for example
        // Download-Video-FACEBOOK- followed by six two-digit fields and .mp4.
        assertTrue(name, name.matches("Download-Video-" + platform + "-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.mp4"));
        assertTrue(request.getDestination().getPath(), request.getDestination().getPath().endsWith("/" + name));
        waitForToast(app.getString(R.string.dow_is_started));

        // Sends the completion broadcast DownloadManager would send for this id, which the page
        // answers with the success toast.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, item.getItemId()));
        waitForToast(app.getString(R.string.video_dow_success));

        // The progress screen is the next screen the platforms screen started, and its row text
        // includes the file name.
        Activity progress = Screens.next(screen);
        assertEquals(AppDownloadProgressActivity.class, progress.getClass());
        assertTrue(Screens.describe(progress).contains(name));
        RecyclerView rows = progress.findViewById(ResourceIds.recyclerView);
        // Cancelling the only row removes the request from the DownloadManager and the item from
        // the list, and the screen switches to its empty layout.
        rows.getChildAt(0).findViewById(R.id.bCancel).performClick();
        assertEquals(0, shadowDownloads().getRequestCount());
        assertTrue(AppAllPlatformsActivity.Companion.getList().isEmpty());
        assertEquals(View.VISIBLE, progress.findViewById(ResourceIds.emptyLayout).getVisibility());

        download(page, noVideoLink);
        waitForToast(noVideoMessage);
        // A short sleep followed by an idle gives a late enqueue time to show up, so a zero count
        // afterwards means nothing was enqueued, not merely nothing yet.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowDownloads().getRequestCount());
    }

    /**
     * Builds a meta tag with the content placed unescaped, so a content value must not contain a
     * double quote.
     */
    private String og(String property, String content) {
        return "<meta property=\"" + property + "\" content=\"" + content + "\">";
    }

    /**
     * An Instagram link is the foreign one here. The video page also carries a script tag after
     * its og:video meta, and the og:video address is still the one downloaded.
     */
    @Test
    public void facebookPage() throws Exception {
        String video = base + "media/fb.mp4";
        tryPage(open(PlatformConstants.Companion.getPLATFORM_FACEBOOK()), FacebookDownloadFragment.class, "FACEBOOK",
                base + "www.instagram.com/reel/x", app.getString(R.string.nonono), app.getString(R.string.jjkdfjhdkdfssd),
                page("www.facebook.com/watch/v1", og("og:video", video) + "<script>var a;</script>"), video,
                page("www.facebook.com/watch/none", og("og:title", "no video")), app.getString(R.string.saerdffsd));
    }

    /**
     * The Instagram page's refusal and no-video messages are checked as literal texts, not string
     * resources.
     */
    @Test
    public void instagramPage() throws Exception {
        String video = base + "media/insta.mp4";
        tryPage(open(PlatformConstants.Companion.getPLATFORM_INSTAGRAM()), AppInstaFragment.class, "INSTAGRAM",
                base + "www.facebook.com/watch/v1", "Not a valid Instagram Url.", app.getString(R.string.valid_url),
                page("www.instagram.com/reel/x", og("og:video", video)), video,
                page("www.instagram.com/reel/none", og("og:title", "no video")),
                "Search This video from facebook and then download it.");
    }

    /**
     * The page has an empty og:video and a filled og:video:url, and the download uses the
     * og:video:url address.
     */
    @Test
    public void roposoPage() throws Exception {
        String video = base + "media/roposo.mp4";
        AppAllPlatformsActivity screen = open(PlatformConstants.Companion.getPLATFORM_ROPOSO());
        tryPage(screen, AppRoposoFragment.class, "ROPOSO",
                base + "www.myjosh.in/v/1", "Not a valid Roposo Url.", app.getString(R.string.valid_url),
                page("www.roposo.com/story/x", og("og:video", "") + og("og:video:url", video)), video,
                page("www.roposo.com/story/none", og("og:title", "no video")), app.getString(R.string.canot_download_videosre));

        // A page that names its video only in og:video:url.
        download(pageOf(screen, AppRoposoFragment.class), page("www.roposo.com/story/y", og("og:video:url", video)));
        // The cancel step inside tryPage emptied the list, so a size of 1 means this new download.
        waitFor(() -> AppAllPlatformsActivity.Companion.getList().size() == 1);
        assertEquals(video, shadowOf(shadowDownloads().getRequest(AppAllPlatformsActivity.Companion.getList().get(0).getItemId())).getUri().toString());
    }

    /**
     * The Chingari video page names its video in og:video:secure_url. The no-video page has only
     * og:video and still gets the cannot-download message, so og:video alone is not enough here.
     */
    @Test
    public void chingariPage() throws Exception {
        String video = base + "media/chingari.mp4";
        tryPage(open(PlatformConstants.Companion.getPLATFORM_CHINGARI()), ChingariFragment.class, "CHINGARI",
                base + "www.roposo.com/story/x", app.getString(R.string.not_valid), app.getString(R.string.sddfcvcvcv),
                page("chingari.io/share/x", og("og:video:secure_url", video)), video,
                page("chingari.io/share/none", og("og:video", video)), app.getString(R.string.canot_download_videosre));
    }

    /**
     * The Josh page carries its video in a __NEXT_DATA__ JSON script at
     * props.pageProps.detail.data.download_url.
     */
    @Test
    public void joshPage() throws Exception {
        String video = base + "media/josh.mp4";
        String data = "{\"props\":{\"pageProps\":{\"detail\":{\"data\":{\"download_url\":\"" + video + "\"}}}}}";
        tryPage(open(PlatformConstants.Companion.getPLATFORM_JOSH()), JoshFragment.class, "JOSH",
                base + "likee.video/v/1", "Not a valid Josh Url.", app.getString(R.string.valid_url),
                page("share.myjosh.in/webview/x", "<script id=\"__NEXT_DATA__\" type=\"application/json\">" + data + "</script>"), video,
                page("share.myjosh.in/webview/none", og("og:title", "no video")), app.getString(R.string.canot_download_videosre));
    }

    /**
     * Opening the Likee tab shows a DisclaimerDialog first, and its OK button dismisses it before
     * the page is tried.
     */
    @Test
    public void likeePageShowsDisclaimerThenDownloads() throws Exception {
        AppAllPlatformsActivity screen = open(PlatformConstants.Companion.getPLATFORM_LIKEE());
        DisclaimerDialog disclaimer = (DisclaimerDialog) ShadowDialog.getLatestDialog();
        assertTrue(disclaimer.isShowing());
        disclaimer.findViewById(R.id.bOK).performClick();
        assertTrue(!disclaimer.isShowing());
        String data = "{\"video_url\":\"" + base + "media/likee_4.mp4\"}";
        // The page's window.data names media/likee_4.mp4, while the request is expected at
        // media/likee.mp4, so the _4 is dropped from the address before download.
        tryPage(screen, LikeeFragment.class, "LIKEE",
                base + "www.myjosh.in/v/1", "Not a valid Likee Url.", app.getString(R.string.valid_url),
                page("likee.video/@u/video/1", "<script>window.data = " + data + ";</script>"), base + "media/likee.mp4",
                page("likee.video/@u/video/none", og("og:title", "no video")), app.getString(R.string.canot_download_videosre));
    }

    /**
     * The first og:video tag has no content, and the expected download is the second tag's
     * address, so the empty tag is passed over.
     */
    @Test
    public void mitronPage() throws Exception {
        String video = base + "media/mitron.mp4";
        tryPage(open(PlatformConstants.Companion.getPLATFORM_MITRON()), MitronFragment.class, "MITRON",
                base + "sharechat.com/video/x", "Not a valid Mitron Url.", app.getString(R.string.valid_url),
                page("www.mitron.tv/video/x", "<meta property=\"og:video\">" + og("og:video", video)), video,
                page("www.mitron.tv/video/none", og("og:title", "no video")), app.getString(R.string.canot_download_videosre));
    }

    @Test
    public void shareChatPage() throws Exception {
        String video = base + "media/sharechat.mp4";
        tryPage(open(PlatformConstants.Companion.getPLATFORM_SHARE_CHAT()), ShareChatDownloadFragment.class, "SHARE_CHAT",
                base + "www.mitron.tv/video/x", "Not a valid ShareChat Url.", app.getString(R.string.valid_url),
                page("sharechat.com/video/x", og("og:video:secure_url", video)), video,
                page("sharechat.com/video/none", og("og:title", "no video")), app.getString(R.string.canot_download_videosre));
    }

    /**
     * A link handed over through HomeFragment's pasted URL before launch is downloaded without a
     * tap. The screen opens on the Facebook tab at index 0, and after a pause and resume the badge
     * counts the one listed download.
     */
    @Test
    public void screenOpensOnRequestedTab_startsHandedOverLink_badgeCountsDownloads() throws Exception {
        String video = base + "media/handed.mp4";
        HomeFragment.Companion.setPastedVideoUrl(page("www.facebook.com/watch/handed", og("og:video", video)));
        ActivityController<AppAllPlatformsActivity> controller = Robolectric.buildActivity(AppAllPlatformsActivity.class,
                new Intent(app, AppAllPlatformsActivity.class).putExtra("Model", PlatformConstants.Companion.getPLATFORM_FACEBOOK())).setup();
        AppAllPlatformsActivity screen = controller.get();
        ViewPager pager = screen.findViewById(ResourceIds.viewPager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(Screens.describe(screen).contains("Facebook | Instagram"));

        waitFor(() -> AppAllPlatformsActivity.Companion.getList().size() == 1);
        assertEquals(video, shadowOf(shadowDownloads().getRequest(AppAllPlatformsActivity.Companion.getList().get(0).getItemId())).getUri().toString());
        assertEquals(AppDownloadProgressActivity.class, Screens.next(screen).getClass());
        // The badge is read only after a pause and resume cycle of the activity.
        controller.pause().resume();
        NotificationBadge badge = screen.findViewById(ResourceIds.notificationBadge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getTextView().getText().toString());
    }

    /**
     * Whitespace-only input gets the enter-URL toast and no connection gets the
     * intenret_down_viodeo toast. With storage denied, the download waits for the permission
     * answer and starts once both permissions come back granted.
     */
    @Test
    public void emptyField_noConnection_and_permissionGrantResumesDownload() throws Exception {
        AppAllPlatformsActivity screen = open(PlatformConstants.Companion.getPLATFORM_ROPOSO());
        View page = pageOf(screen, AppRoposoFragment.class);
        String link = page("www.roposo.com/story/p", og("og:video", base + "media/p.mp4"));

        download(page, "   ");
        assertEquals(app.getString(R.string.enter_url_video), ShadowToast.getTextOfLatestToast());

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        download(page, link);
        assertEquals(app.getString(R.string.intenret_down_viodeo), ShadowToast.getTextOfLatestToast());
        // Puts back a connected Wi-Fi network, so the later downloads pass the connection check.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        download(page, link);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(0, shadowDownloads().getRequestCount());
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // Both result entries are PERMISSION_GRANTED, matching the app-level grant made just
        // before.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> shadowDownloads().getRequestCount() == 1);
    }

    /**
     * Two downloads are seeded straight into the DownloadManager and the companion list, so the
     * progress screen can be tested without any page.
     */
    @Test
    public void progressScreenShowsProgress_dropsFinishedOnes_thenShowsEmptyLayout() throws Exception {
        long first = downloads.enqueue(new DownloadManager.Request(Uri.parse(base + "media/1.mp4")));
        long second = downloads.enqueue(new DownloadManager.Request(Uri.parse(base + "media/2.mp4")));
        for (long id : new long[]{first, second}) {
            DownloadItem item = new DownloadItem();
            item.setItemId(id);
            item.setItemName("Download-Video-" + id + ".mp4");
            AppAllPlatformsActivity.Companion.getList().add(item);
        }
        // A total of 200 bytes with 50 received gives 50 * 100 / 200 = 25, which the row shows as
        // "| 25%". The second request has no sizes set, so only its name is checked.
        shadowOf(shadowDownloads().getRequest(first)).setTotalSize(200);
        shadowOf(shadowDownloads().getRequest(first)).setBytesSoFar(50);
        shadowOf(shadowDownloads().getRequest(first)).setStatus(DownloadManager.STATUS_RUNNING);
        Activity progress = Robolectric.buildActivity(AppDownloadProgressActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = Screens.describe(progress);
        assertTrue(shown, shown.contains("Download-Video-" + first + ".mp4 | 25%") && shown.contains("Download-Video-" + second + ".mp4"));

        // Once a request reports STATUS_SUCCESSFUL, the screen's refresh within the next second
        // removes its item. The first item stays while it is still running.
        shadowOf(shadowDownloads().getRequest(second)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, AppAllPlatformsActivity.Companion.getList().size());
        assertEquals(first, AppAllPlatformsActivity.Companion.getList().get(0).getItemId());
        assertEquals(View.VISIBLE, progress.findViewById(ResourceIds.recyclerView).getVisibility());

        // With the last item finished, the list is empty and the screen swaps the RecyclerView for
        // its empty layout.
        shadowOf(shadowDownloads().getRequest(first)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(AppAllPlatformsActivity.Companion.getList().isEmpty());
        assertEquals(View.VISIBLE, progress.findViewById(ResourceIds.emptyLayout).getVisibility());
        assertEquals(View.GONE, progress.findViewById(ResourceIds.recyclerView).getVisibility());
    }

    /**
     * With both storage permissions denied, the Chingari download waits. Granting read storage
     * alone, as answerReadOnly does, is enough for it to start.
     */
    @Test
    public void chingari_whereWriteStorageCannotBeGranted_downloadStartsOnceReadIsGranted() throws Exception {
        String video = base + "media/chingari-read.mp4";
        String link = page("chingari.io/share/read", og("og:video:secure_url", video));
        AppAllPlatformsActivity screen = open(PlatformConstants.Companion.getPLATFORM_CHINGARI());
        View chingari = pageOf(screen, ChingariFragment.class);
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        download(chingari, link);
        assertEquals(0, shadowDownloads().getRequestCount());
        answerReadOnly(screen);
        waitFor(() -> AppAllPlatformsActivity.Companion.getList().size() == 1);
        assertEquals(video, shadowOf(shadowDownloads().getRequest(AppAllPlatformsActivity.Companion.getList().get(0).getItemId())).getUri().toString());
    }

    /**
     * With storage denied, a handed-over Instagram link only asks for permission, and the download
     * follows once the request is answered with a grant.
     */
    @Test
    public void instagram_linkHandedOverWithoutStorage_asksFirst_thenDownloadsOnceGranted() throws Exception {
        String video = base + "media/handed-insta.mp4";
        HomeFragment.Companion.setPastedVideoUrl(page("www.instagram.com/reel/handed", og("og:video", video)));
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppAllPlatformsActivity screen = open(PlatformConstants.Companion.getPLATFORM_INSTAGRAM());
        // The sleep and idle give the handed-over start time to reach the permission request, so
        // the zero count that follows is meaningful.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowDownloads().getRequestCount());
        Screens.answerAsked(screen, PackageManager.PERMISSION_GRANTED);
        waitFor(() -> AppAllPlatformsActivity.Companion.getList().size() == 1);
        assertEquals(video, shadowOf(shadowDownloads().getRequest(AppAllPlatformsActivity.Companion.getList().get(0).getItemId())).getUri().toString());
    }

    /**
     * Runs the same two checks for Facebook and then Instagram with identical video addresses. The
     * helper clears the list before each run.
     */
    @Test
    public void facebookAndInstagram_pageWithTwoVideos_downloadsTheFirst_pageNotRead_saysItCannotDownload() throws Exception {
        String first = base + "media/first.mp4";
        String second = base + "media/second.mp4";
        firstVideoOrFailure(PlatformConstants.Companion.getPLATFORM_FACEBOOK(), FacebookDownloadFragment.class, "www.facebook.com/watch/", first, second);
        firstVideoOrFailure(PlatformConstants.Companion.getPLATFORM_INSTAGRAM(), AppInstaFragment.class, "www.instagram.com/reel/", first, second);
    }

    /**
     * Checks the dated file name and the recorded destination for four platforms, each opened on a
     * fresh screen by the helper.
     */
    @Test
    public void downloadNames_carryDateAndTimeToTheSecond_andItemsRecordTheFileInDownloads() throws Exception {
        String video = base + "media/dated.mp4";
        String data = "{\"props\":{\"pageProps\":{\"detail\":{\"data\":{\"download_url\":\"" + video + "\"}}}}}";
        datedAndRecorded(PlatformConstants.Companion.getPLATFORM_CHINGARI(), ChingariFragment.class, "CHINGARI",
                page("chingari.io/share/dated", og("og:video:secure_url", video)));
        datedAndRecorded(PlatformConstants.Companion.getPLATFORM_FACEBOOK(), FacebookDownloadFragment.class, "FACEBOOK",
                page("www.facebook.com/watch/dated", og("og:video", video)));
        datedAndRecorded(PlatformConstants.Companion.getPLATFORM_INSTAGRAM(), AppInstaFragment.class, "INSTAGRAM",
                page("www.instagram.com/reel/dated", og("og:video", video)));
        datedAndRecorded(PlatformConstants.Companion.getPLATFORM_JOSH(), JoshFragment.class, "JOSH",
                page("share.myjosh.in/webview/dated", "<script id=\"__NEXT_DATA__\" type=\"application/json\">" + data + "</script>"));
    }

    /** The user answers the permission request in flight as on recent Android: read storage granted, write storage denied. */
    private void answerReadOnly(Activity activity) {
        // Takes the permission request the activity started for a result. The plain started intent
        // that follows is also taken off the queue, so later checks of started screens do not see
        // it.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        // Builds one result per requested name: READ_EXTERNAL_STORAGE granted, any other name
        // denied.
        for (int i = 0; i < names.length; i++) {
            results[i] = Manifest.permission.READ_EXTERNAL_STORAGE.equals(names[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // The app-level grant is made to agree with the result, so a later permission check also
        // sees read storage as granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Delivers the answer under the same android.content.pm.extra keys the request used, as
        // the system's permission screen returns it.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A page naming two videos downloads the first; a link whose page can't be read shows the failure and downloads nothing. */
    private void firstVideoOrFailure(String platform, Class<? extends Fragment> type, String site, String first, String second) throws Exception {
        // Clearing matters because this helper runs twice in one test and waits for a list of
        // exactly one item.
        AppAllPlatformsActivity.Companion.getList().clear();
        View page = pageOf(open(platform), type);
        // Both og:video tags are on one page, and the request is expected at the first address.
        download(page, page(site + "two", og("og:video", first) + og("og:video", second)));
        waitFor(() -> AppAllPlatformsActivity.Companion.getList().size() == 1);
        assertEquals(first, shadowOf(shadowDownloads().getRequest(AppAllPlatformsActivity.Companion.getList().get(0).getItemId())).getUri().toString());

        // Resetting the toasts keeps waitForToast from matching a toast left over from the first
        // download.
        ShadowToast.reset();
        // No file was written under "gone", so this link's page cannot be read. The list must
        // still hold only the earlier item.
        download(page, base + site + "gone");
        waitForToast(app.getString(R.string.canot_download_videosre));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AppAllPlatformsActivity.Companion.getList().size());
    }

    /** The page's download is named Download-Video-PLATFORM-<date and time to the second>.mp4 and lands, as recorded, in Downloads. */
    private void datedAndRecorded(String model, Class<? extends Fragment> type, String platform, String link) {
        AppAllPlatformsActivity.Companion.getList().clear();
        View page = pageOf(open(model), type);
        // The stamps taken before and after the download bracket the time carried in the file
        // name.
        String before = Downloads.stamp();
        download(page, link);
        waitFor(() -> AppAllPlatformsActivity.Companion.getList().size() == 1);
        Downloads.assertDatedInDownloads(AppAllPlatformsActivity.Companion.getList().get(0), platform, before, Downloads.stamp(), shadowDownloads());
    }

    /**
     * Roposo, Likee, Mitron, ShareChat and Chingari: a download records the file it writes in the public Downloads folder; a
     * page whose video address DownloadManager refuses (a relative one) gets the cannot-download message.
     */
    @Test
    public void downloadRecordsItsFileInDownloads_andARefusedVideoAddressIsTold() throws Exception {
        // The public Downloads folder, where each item's recorded destination is expected to be.
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        Object[][] pages = {
                {PlatformConstants.Companion.getPLATFORM_ROPOSO(), AppRoposoFragment.class, "www.roposo.com/story/"},
                {PlatformConstants.Companion.getPLATFORM_LIKEE(), LikeeFragment.class, "likee.video/@u/video/"},
                {PlatformConstants.Companion.getPLATFORM_MITRON(), MitronFragment.class, "www.mitron.tv/video/"},
                {PlatformConstants.Companion.getPLATFORM_SHARE_CHAT(), ShareChatDownloadFragment.class, "sharechat.com/video/"},
                {PlatformConstants.Companion.getPLATFORM_CHINGARI(), ChingariFragment.class, "chingari.io/share/"},
        };
        for (Object[] each : pages) {
            String path = (String) each[2];
            View page = pageOf(open((String) each[0]), (Class<? extends Fragment>) each[1]);
            // Cleared after opening the screen, so the size check below counts only this page's
            // download.
            AppAllPlatformsActivity.Companion.getList().clear();
            download(page, page(path + "d", videoTags(path, base + "media/d.mp4")));
            waitFor(() -> AppAllPlatformsActivity.Companion.getList().size() == 1);
            DownloadItem item = AppAllPlatformsActivity.Companion.getList().get(0);
            // The item records folder plus file name as its destination, and the DownloadManager
            // request writes to that same path.
            assertEquals(new File(folder, item.getItemName()).getAbsolutePath(), item.getItemDestinationUrl());
            assertEquals(item.getItemDestinationUrl(), shadowOf(shadowDownloads().getRequest(item.getItemId())).getDestination().getPath());

            // The request count before the relative-address attempt, which must be unchanged after
            // it.
            int enqueued = shadowDownloads().getRequestCount();
            ShadowToast.reset();
            // "media/d.mp4" has no scheme or host. DownloadManager refuses it, so the page shows
            // the cannot-download message instead of enqueuing.
            download(page, page(path + "relative", videoTags(path, "media/d.mp4")));
            waitForToast(app.getString(R.string.canot_download_videosre));
            assertEquals(enqueued, shadowDownloads().getRequestCount());
        }
    }

    /** The tags by which the page of the given path names its video. */
    private String videoTags(String path, String video) {
        if (path.startsWith("likee")) {
            return "<script>window.data = {\"video_url\":\"" + video + "\"};</script>";
        }
        return og(path.startsWith("sharechat") || path.startsWith("chingari") ? "og:video:secure_url" : "og:video", video);
    }
}
