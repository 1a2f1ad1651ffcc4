/*
 * Robolectric tests of the Instagram screens (login, the story tray, a user's feed and stories,
 * the viewer and its downloads) served by a local HTTP server. Before the first test, the server's
 * files are written to a temp directory: user 100, signed in and following 200, 300 and 400;
 * stories for 200 and 300; and a feed for 200 that opens with a carousel. Its address goes into
 * two system properties before the screens are built. Preferences are cleared before and after
 * each test, and logIn writes the session straight into them. Lists fill in later than the screens
 * are built, so assertions poll through waitFor, and tap lays a list out at a fixed size before
 * clicking one of its items.
 */
package com.teldevo.hd.free.all.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppAllPlatformsActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppDownloadProgressActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppInstagramFeedsStoriesActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppInstagramLandingActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppInstagramLoginActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppInstagramViewerActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppLandingActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppPrivacyPolicyActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppSplashActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.feed.api.InstagramUrls;
import app.model.DownloadItem;
import app.feed.api.RetrofitApiUtils;
import app.util2.AppDownloader;
import app.util2.PreferencesHelper;
import standin.StandInServer;

/** Instagram: login, story tray, a user's feed and stories, the viewer and its downloads, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InstagramTest {
    /**
     * One server for the whole class, started in startStandIn and stopped in stopStandIn.
     */
    private static HttpServer server;
    /**
     * Root directory the server serves; paths given to write are relative to it.
     */
    private static File data;

    @BeforeClass
    public static void startStandIn() throws Exception {
        data = Files.createTempDirectory("insta").toFile();
        // User 100's profile and session; its following line names the three users the tray is
        // built from.
        write("instagram/100.properties", "username=me\nfull_name=Me Myself\nprofile_pic=/media/me.jpg\n"
                + "sessionid=good-session\nfollowing=200 300 400\n");
        write("instagram/200.properties", "username=ann\nfull_name=Ann Lee\nprofile_pic=/media/ann.jpg\n");
        write("instagram/300.properties", "username=bob\nfull_name=Bob Roe\nprofile_pic=/media/bob.jpg\n");
        write("instagram/400.properties", "username=cid\nfull_name=Cid Poe\nprofile_pic=/media/cid.jpg\n");
        // Story 2001 has a second media path ending in .mp4 and is downloaded as a video; 2002 has
        // only an image and is downloaded as a png.
        write("instagram/200.stories", "2001 SA /media/s1.jpg /media/s1.mp4\n2002 SB /media/s2.jpg\n");
        write("instagram/300.stories", "3001 SC /media/s3.jpg\n");
        // Lines starting with "+" are the carousel's two children. They add nothing to the feed
        // count: 1 carousel plus the 13 posts below gives 14 entries.
        StringBuilder feed = new StringBuilder("2100 CAROUSEL /media/c.jpg\n+ 2101 /media/c1.jpg /media/c1.mp4\n+ 2102 /media/c2.jpg\n");
        // Adds posts 2110, 2120, up to 2230, all pointing at the same image.
        for (int i = 1; i <= 13; i++) {
            feed.append(2100 + i * 10).append(" P").append(i).append(" /media/p.jpg\n");
        }
        write("instagram/200.feed", feed.toString());
        // The one media file actually written; other media paths exist only as references.
        write("media/p.jpg", "jpg");
        // Port 0 lets the system pick a free port, read back on the next line.
        server = StandInServer.start(0, data);
        String here = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("app.url.instagram-api", here);
        System.setProperty("app.url.instagram", here);
    }

    @AfterClass
    public static void stopStandIn() {
        // Stops at once, with no delay for open exchanges.
        server.stop(0);
    }

    private static void write(String path, String text) throws Exception {
        File file = new File(data, path);
        // Creates the subdirectories named in the path before writing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    private Application app;

    @After
    public void logOut() {
        // Preferences are shared across tests, so a session set here is removed before the next
        // test.
        PreferencesHelper.getPreferencesInstance(app).clearSharePrefs();
    }

    @Before
    public void noSession() {
        app = RuntimeEnvironment.getApplication();
        PreferencesHelper.getPreferencesInstance(app).clearSharePrefs();
        // Storage is granted so the viewer's downloads are queued rather than asking for
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Writes the user id, session id and login flag directly, bypassing the login screen.
     */
    private void logIn(String userId, String session) {
        PreferencesHelper prefs = PreferencesHelper.getPreferencesInstance(app);
        prefs.putString(PreferencesHelper.APP_USERID, userId);
        prefs.putString(PreferencesHelper.APP_SESSIONID, session);
        prefs.putBoolean(PreferencesHelper.APP_ISINSTALOGIN, true);
    }

    private static void waitFor(BooleanSupplier done) {
        // Screens.waitFor reports false when the condition never holds, turning the timeout into a
        // failure.
        assertTrue("timed out", Screens.waitFor(done));
    }

    private static int count(RecyclerView list) {
        // A list with no adapter yet counts as empty, so polling before the list is bound does not
        // throw.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Measures and lays the list out at 1080 by 1920 so holders are bound; without this the holder
     * lookup returns null.
     */
    private static void tap(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private AppInstagramFeedsStoriesActivity userScreen() throws Exception {
        logIn("100", "good-session");
        // Signs in as 100 and opens the first user in the tray.
        return userScreen(Robolectric.buildActivity(AppInstagramLandingActivity.class).setup().get(), 0);
    }

    private static AppInstagramFeedsStoriesActivity userScreen(AppInstagramLandingActivity landing, int position) {
        RecyclerView users = landing.findViewById(R.id.RVUserList);
        // The tray is expected to hold 2 users: 200 and 300 have story files, 400 has none.
        // Position 0 is Ann (200), position 1 is Bob (300).
        waitFor(() -> count(users) == 2);
        tap(users, position);
        return (AppInstagramFeedsStoriesActivity) Screens.next(landing);
    }

    /** The viewer, opened on the signed-in user's second story. */
    private AppInstagramViewerActivity secondStoryViewer() throws Exception {
        AppInstagramFeedsStoriesActivity user = userScreen();
        // Page 1 of the pager is the story tab; user 200 has two stories, so position 1 is story
        // 2002.
        RecyclerView stories = page(user, 1);
        waitFor(() -> count(stories) == 2);
        tap(stories, 1);
        return (AppInstagramViewerActivity) Screens.next(user);
    }

    private static RecyclerView page(Activity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Reads the page's list from the pager child at the given index, so that child must
        // already exist.
        return pager.getChildAt(index).findViewById(R.id.rvList);
    }

    @Test
    public void storiesTileWithoutSessionOffersLogin() {
        AppLandingActivity home = Robolectric.buildActivity(AppLandingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView tiles = home.findViewById(R.id.recyclerViewPrivate);
        // Tile 4 with no session in preferences shows the login dialog.
        tap(tiles, 4);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AppInstagramLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginKeepsSessionCookiesAndProfileThenLands() throws Exception {
        AppInstagramLoginActivity login = Robolectric.buildActivity(AppInstagramLoginActivity.class).setup().get();
        WebView web = login.findViewById(R.id.webView);
        assertEquals(InstagramUrls.APP_LOGINURL, shadowOf(web).getLastLoadedUrl());
        // Sets the three cookies for the login URL, then signals that the page finished loading,
        // so the login screen can read them.
        for (String cookie : new String[]{"sessionid=good-session", "csrftoken=tok", "ds_user_id=100"}) {
            CookieManager.getInstance().setCookie(InstagramUrls.APP_LOGINURL, cookie);
        }
        shadowOf(web).getWebViewClient().onPageFinished(web, InstagramUrls.APP_LOGINURL);
        // The landing screen starts only after the profile request returns, hence the wait.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(AppInstagramLandingActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        PreferencesHelper prefs = PreferencesHelper.getPreferencesInstance(app);
        assertEquals("good-session", prefs.getString(PreferencesHelper.APP_SESSIONID));
        assertEquals("100", prefs.getString(PreferencesHelper.APP_USERID));
        assertEquals("Me Myself", prefs.getString(PreferencesHelper.APP_FULLNAME));
        // Only the suffix is checked because the stored URL carries the server's host and port.
        assertTrue(prefs.getString(PreferencesHelper.APP_PROFILEIMAGEURL).endsWith("/media/me.jpg"));
    }

    @Test
    public void landingListsUsersWithStoriesAndOpensOne() throws Exception {
        AppInstagramFeedsStoriesActivity user = userScreen();
        assertEquals("200", user.getIntent().getStringExtra("UserId"));
        assertTrue(Screens.describe(user).contains("Ann Lee"));
    }

    @Test
    public void feedPagesOnScrollAndRefreshes() throws Exception {
        AppInstagramFeedsStoriesActivity user = userScreen();
        RecyclerView feed = page(user, 0);
        // The first page shows 12 of the 14 feed entries.
        waitFor(() -> count(feed) == 12);

        // A 300-pixel-high list scrolled by 2000 reaches its end, which loads the remaining 2
        // entries, making 14.
        feed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 1080, 300);
        feed.scrollBy(0, 2000);
        waitFor(() -> count(feed) == 14);

        SwipeRefreshLayout refresher = user.findViewById(R.id.swipeRefresherLayout);
        // The refresh listener is private, so it is read from SwipeRefreshLayout's mListener field
        // by reflection and called as a swipe would call it; refreshing reloads only the first
        // page, back to 12.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresher)).onRefresh();
        waitFor(() -> count(feed) == 12);
    }

    @Test
    public void aUserWithoutPostsSaysNoResults_afterAnotherUsersFeed() throws Exception {
        logIn("100", "good-session");
        AppInstagramLandingActivity landing = Robolectric.buildActivity(AppInstagramLandingActivity.class).setup().get();
        // Ann's feed is loaded first; Bob has no feed file, so his page must then show the
        // no-results view instead of Ann's posts.
        RecyclerView annFeed = page(userScreen(landing, 0), 0);
        waitFor(() -> count(annFeed) == 12);
        View noResult = ((ViewPager) userScreen(landing, 1).findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.tvEmptyResults);
        waitFor(() -> noResult.getVisibility() == View.VISIBLE);
    }

    @Test
    public void storyTabShowsStoriesAndViewerSwipesAndDownloadsThem() throws Exception {
        AppInstagramViewerActivity viewer = secondStoryViewer();

        // Downloads the current story, 2002, then moves to story 2001 and downloads it; the list
        // order follows request ids.
        viewer.findViewById(R.id.imDownload).performClick();
        ((ViewPager) viewer.findViewById(R.id.vp_view)).setCurrentItem(0);
        viewer.findViewById(R.id.imDownload).performClick();

        assertEquals(List.of("Download-Img-INSTAGRAM-2002.png", "Download-Video-INSTAGRAM-2001.mp4"), downloads());
    }

    @Test
    public void viewerShowsEveryItemOfACarouselPost() throws Exception {
        AppInstagramFeedsStoriesActivity user = userScreen();
        RecyclerView feed = page(user, 0);
        waitFor(() -> count(feed) == 12);
        tap(feed, 0);
        AppInstagramViewerActivity viewer = (AppInstagramViewerActivity) Screens.next(user);
        ViewPager pager = viewer.findViewById(R.id.vp_view);
        waitFor(() -> pager.getAdapter() != null);
        // The viewer pages over the carousel's two children, not the parent post.
        assertEquals(2, pager.getAdapter().getCount());

        pager.setCurrentItem(1);
        // Page 1 is child 2102, an image, so one png is queued.
        viewer.findViewById(R.id.imDownload).performClick();
        assertEquals(List.of("Download-Img-INSTAGRAM-2102.png"), downloads());
    }

    private List<String> downloads() {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        List<String> names = new ArrayList<>();
        // Request ids 0 to 99 are probed and missing ids skipped; each destination found must lie
        // under a Download directory.
        for (int id = 0; id < 100; id++) { // the shadow numbers requests from 0 in each test
            if (shadowOf(manager).getRequest(id) == null) {
                continue;
            }
            String destination = shadowOf(shadowOf(manager).getRequest(id)).getDestination().getPath();
            assertTrue(destination, destination.contains("/Download/"));
            names.add(new File(destination).getName());
        }
        return names;
    }

    @Test
    public void wrongSessionLeavesTheTrayEmptyAndTheSplashMovesOn() throws Exception {
        // The server rejects this session, so the loader hides and no adapter is ever set on the
        // tray.
        logIn("100", "stale-session");
        AppInstagramLandingActivity landing = Robolectric.buildActivity(AppInstagramLandingActivity.class).setup().get();
        View loader = landing.findViewById(R.id.loader);
        waitFor(() -> loader.getVisibility() == View.GONE);
        assertNull(((RecyclerView) landing.findViewById(R.id.RVUserList)).getAdapter());

        AppSplashActivity splash = Robolectric.buildActivity(AppSplashActivity.class).setup().get();
        // Advances the main looper clock by six seconds so the splash screen's delayed work runs.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(AppPrivacyPolicyActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheKeptSession() {
        logIn("100", "good-session");
        AppInstagramLandingActivity landing = Robolectric.buildActivity(AppInstagramLandingActivity.class).setup().get();
        // Logout asks for confirmation; the positive button empties the stored session and opens
        // the login screen.
        AppDownloader.Companion.logoutUser(landing);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", PreferencesHelper.getPreferencesInstance(app).getString(PreferencesHelper.APP_SESSIONID));
        assertEquals(AppInstagramLoginActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void viewerRecordsTheFileItWrites_andNothingWhenTheDownloadCannotBeQueued() throws Exception {
        AppInstagramViewerActivity viewer = secondStoryViewer();
        // The recorded list is static and shared, so only its last entry and its size change are
        // checked.
        List<DownloadItem> recorded = AppAllPlatformsActivity.Companion.getList();

        viewer.findViewById(R.id.imDownload).performClick();
        // The recorded destination is the absolute path of the file in the public Downloads
        // directory, and a progress screen is opened.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Download-Img-INSTAGRAM-2002.png").getAbsolutePath(), recorded.get(recorded.size() - 1).getItemDestinationUrl());
        assertEquals(AppDownloadProgressActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());

        // DownloadManager refuses the request, as it does without storage access.
        Context refusing = new ContextWrapper(viewer) {
            @Override
            public Object getSystemService(String name) {
                // Every service but downloads comes from the viewer; the download manager returned
                // here throws from enqueue.
                return !Context.DOWNLOAD_SERVICE.equals(name) ? super.getSystemService(name) : new DownloadManager(viewer) {
                    @Override
                    public long enqueue(Request request) {
                        throw new SecurityException("No permission to write to the destination");
                    }
                };
            }
        };
        // Size before the refused call; it must not grow and no progress screen may start.
        int before = recorded.size();
        AppDownloader.Companion.startDownloadApplication("http://127.0.0.1:1/media/x.mp4", AppDownloader.RootDirectoryInsta,
                refusing, "Download-Video-INSTAGRAM-9.mp4", "");
        assertEquals(before, recorded.size());
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    /**
     * Runs the site login for any user and session: sets the cookies, finishes the page and waits
     * for the next screen.
     */
    private static AppInstagramLoginActivity logInOnTheSite(String userId, String session) {
        AppInstagramLoginActivity login = Robolectric.buildActivity(AppInstagramLoginActivity.class).setup().get();
        WebView web = login.findViewById(R.id.webView);
        for (String cookie : new String[]{"sessionid=" + session, "csrftoken=tok", "ds_user_id=" + userId}) {
            CookieManager.getInstance().setCookie(InstagramUrls.APP_LOGINURL, cookie);
        }
        shadowOf(web).getWebViewClient().onPageFinished(web, InstagramUrls.APP_LOGINURL);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    @Test
    public void loginWhoseProfileRequestFails_hidesTheProgressAndLands() {
        AppInstagramLoginActivity login = logInOnTheSite("999", "unknown-session"); // the API answers 403
        assertEquals(AppInstagramLandingActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The progress dialog is dismissed even though the profile request failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void profileWithoutItsUser_stillMovesTheSplashAndTheLoginOn() throws Exception {
        // Answers user 500's profile request with a body that has no user object; the handler is
        // removed in finally so later tests get the server's default reply.
        server.createContext("/api/v1/users/500/full_detail_info",
                exchange -> StandInServer.reply(exchange, 200, "{\"feed\":{\"items\":[]},\"status\":\"ok\"}"));
        try {
            logIn("500", "some-session");
            AppSplashActivity splash = Robolectric.buildActivity(AppSplashActivity.class).setup().get();
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
            waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
            // The splash screen still moves on to the privacy policy screen, and the login below
            // still reaches the landing screen.
            assertEquals(AppPrivacyPolicyActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

            AppInstagramLoginActivity login = logInOnTheSite("500", "some-session");
            assertEquals(AppInstagramLandingActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.removeContext("/api/v1/users/500/full_detail_info");
        }
    }

    @Test
    public void feedOffline_hidesItsSpinners_andPagesOnceOnlineAgain() throws Exception {
        logIn("100", "good-session");
        AppInstagramLandingActivity landing = Robolectric.buildActivity(AppInstagramLandingActivity.class).setup().get();
        RecyclerView users = landing.findViewById(R.id.RVUserList);
        waitFor(() -> count(users) == 2);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after each offline step.
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network is how this test takes the device offline.
        shadowOf(network).setActiveNetworkInfo(null);
        tap(users, 0);
        View feedPage = ((ViewPager) Screens.next(landing).findViewById(R.id.viewpager)).getChildAt(0);
        SwipeRefreshLayout refresher = feedPage.findViewById(R.id.swipeRefresherLayout);
        // Opening the feed offline leaves the refresh spinner off.
        assertFalse(refresher.isRefreshing());

        shadowOf(network).setActiveNetworkInfo(online);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresher)).onRefresh();
        RecyclerView feed = feedPage.findViewById(R.id.rvList);
        waitFor(() -> count(feed) == 12);

        // Offline at the list's end, the next page is not requested and the loading bar stays
        // hidden.
        shadowOf(network).setActiveNetworkInfo(null);
        feed.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 1080, 300);
        feed.scrollBy(0, 2000);
        assertEquals(View.GONE, feedPage.findViewById(R.id.pr_loading_bar).getVisibility());

        shadowOf(network).setActiveNetworkInfo(online);
        // Scrolling up and back down again triggers the next page once online, reaching 14.
        feed.scrollBy(0, -2000);
        feed.scrollBy(0, 2000);
        waitFor(() -> count(feed) == 14);
    }

    @Test
    public void aClosedScreenIsNotKeptByTheApiHelper() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        RetrofitApiUtils.getAppRetrofitInstance(screen.get());
        // Only a weak reference remains to the activity passed to the API helper.
        WeakReference<Activity> closed = new WeakReference<>(screen.get());
        screen.pause().stop().destroy();
        screen = null;
        // Up to 50 rounds of garbage collection and looper idling, ending early once the activity
        // is collected; the assertion fails if anything still holds it.
        for (int i = 0; i < 50 && closed.get() != null; i++) {
            System.gc();
            ShadowLooper.idleMainLooper();
        }
        assertNull(closed.get());
    }
}
