/*
 * Robolectric tests for the service-backed download pages of the platform screen, run against HTTP
 * servers on the loopback address. One StandInServer, shared by every test, serves files that the
 * tests write under a temporary folder, and the app.url.* properties point at it. Each test opens
 * AppAllPlatformsActivity on one page and types or pastes a link. It then waits for background
 * work by pumping the main looper, and checks toasts, the static download list, DownloadManager
 * requests and the next started screen. Tests that need a fixed reply start their own server and
 * put the shared property values back in a finally block.
 */
package com.teldevo.hd.free.all.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.EditText;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppAllPlatformsActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppDownloadProgressActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.dailymotion.ui.AppDailyMotionFragment;
import app.dailymotion.ui.AppImdbFragment;
import app.dailymotion.ui.AppSnackFragment;
import app.dailymotion.ui.MojDownloadFragment;
import app.dailymotion.ui.TakaTakDownloadFragment;
import app.dailymotion.ui.TiktokDownloadFragment;
import app.dailymotion.ui.TwitterFragment;
import app.dailymotion.ui.VimeoFragment;
import app.model.DownloadItem;
import standin.StandInServer;

/**
 * The pages that resolve a link through a service, with the stand-in services on this machine: a link of another
 * platform is refused, a link the service can't resolve shows the page's failure message, and a pasted resolvable
 * link enqueues the video under the page's file name, opens the progress screen listing it, and its completion toasts.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicePagesTest {
    /**
     * Started once before the first test and stopped after the last, so files written by one test
     * stay served for the tests after it.
     */
    private static HttpServer server;
    /**
     * Root folder the server reads from; media pairs media/<id>.mp4 here with host +
     * /media/<id>.mp4, so the tests rely on a path being answered with the file at that path.
     */
    private static File data;
    private static String host;

    @BeforeClass
    public static void startServices() throws Exception {
        // A fresh temp folder per run, so files from an earlier run are never served.
        data = Files.createTempDirectory("service-pages").toFile();
        // Port 0 lets the system pick a free port, which is read back from getAddress.
        server = StandInServer.start(0, data);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        // All three properties get the same base address; the two failure tests swap one of them
        // for their own server and restore it afterwards.
        System.setProperty("app.url.downloader-api", host);
        System.setProperty("app.url.api", host);
        System.setProperty("app.url.twittervideodownloaderpro", host);
    }

    @AfterClass
    public static void stopServices() {
        // Zero means the server stops at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    /**
     * Creates missing parent folders first; Files.writeString writes UTF-8 and overwrites a file
     * already there.
     */
    private static void put(String path, String text) throws Exception {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    /**
     * For example, media("88123") writes "video 88123" to media/88123.mp4 and returns host +
     * "/media/88123.mp4", the address the tests expect the enqueued request to carry.
     */
    private static String media(String id) throws Exception {
        put("media/" + id + ".mp4", "video " + id);
        return host + "/media/" + id + ".mp4";
    }


    /**
     * Reads the app's own string resource, so assertions follow whatever text the resources hold.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Opens the platform screen on the page of the given platform, as the home screen does. */
    private static View open(String model, Class<? extends Fragment> pageType) {
        // The list is static and outlives activities, so it is cleared for each page; that way
        // size() == 1 and get(0) refer only to this page's download.
        AppAllPlatformsActivity.Companion.getList().clear();
        // Granted up front so a download does not stop at a permission request; the permission
        // test denies them again after opening.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The "Model" extra picks which platform page the screen shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppAllPlatformsActivity.class).putExtra("Model", model);
        // setup() takes the activity through create, start and resume, so its fragments are added
        // and have views by the time the loop runs.
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(AppAllPlatformsActivity.class, intent).setup().get();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (pageType.isInstance(fragment)) {
                // requireView throws if the page was added without a view, instead of returning
                // null.
                return fragment.requireView();
            }
        }
        throw new AssertionError(pageType.getSimpleName() + " not shown");
    }

    private static void download(View page, String link) {
        // Old toasts are cleared so the latest toast can only come from this click.
        ShadowToast.reset();
        ((EditText) page.findViewById(R.id.etSearch)).setText(link);
        page.findViewById(R.id.cvDownload).performClick();
        // Runs only work already posted to the main thread; replies from the network arrive later,
        // so callers wait with Screens.waitFor.
        ShadowLooper.idleMainLooper();
    }

    /** Refused link, failure message, then the pasted link's video enqueued, listed and completed. */
    private static void check(String model, Class<? extends Fragment> pageType, String platform, String otherLink,
                              String unknownLink, String failure, String link, String video) {
        View page = open(model, pageType);
        Activity activity = (Activity) page.getContext();

        // A link of another platform is expected to be refused at once with valid_url, before any
        // request is made.
        download(page, otherLink);
        assertEquals(text(R.string.valid_url), ShadowToast.getTextOfLatestToast());

        download(page, unknownLink);
        // waitFor gives up after about 10 seconds; the assertEquals that follows turns a timeout
        // into a failure that shows the toast actually seen.
        Screens.waitFor(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failure, ShadowToast.getTextOfLatestToast());

        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", link));
        page.findViewById(R.id.cvPaste).performClick();
        assertEquals(text(R.string.link_pasted), ShadowToast.getTextOfLatestToast());
        // Toasts are not reset here, so the later dow_is_started check relies on that toast being
        // newer than link_pasted.
        page.findViewById(R.id.cvDownload).performClick();
        // The progress screen being started marks the end of the download step.
        Screens.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(1, AppAllPlatformsActivity.Companion.getList().size());
        DownloadItem item = AppAllPlatformsActivity.Companion.getList().get(0);
        // Six two-digit groups, e.g. Download-Video-TIKTOK-14-03-27-09-41-05.mp4; a missing
        // seconds group or a different extension fails the match.
        assertTrue(item.getItemName(), item.getItemName().matches("Download-Video-" + platform + "-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.mp4"));
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The item's id is the DownloadManager id, so the enqueued request can be looked up by it.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(item.getItemId()));
        assertEquals(video, request.getUri().toString());
        assertTrue(request.getDestination().toString(), request.getDestination().toString().endsWith("/" + item.getItemName()));
        assertEquals(text(R.string.dow_is_started), ShadowToast.getTextOfLatestToast());

        // Screens.next builds the activity from the recorded intent; it returns null if none was
        // started, and the next line would then throw.
        Activity progress = Screens.next(activity);
        assertEquals(AppDownloadProgressActivity.class, progress.getClass());
        // The name must appear among the texts visible on the progress screen.
        assertTrue(Screens.describe(progress).contains(item.getItemName()));

        // Sends the completion broadcast the system would send for this id.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, item.getItemId()));
        ShadowLooper.idleMainLooper();
        assertEquals(text(R.string.video_dow_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * TikTok, IMDb and Dailymotion expect fetch_server_failed for a link the server can't resolve;
     * the other pages expect canot_download_videosre.
     */
    @Test
    public void tiktok() throws Exception {
        check("TIKTOK", TiktokDownloadFragment.class, "TIKTOK", "https://vimeo.com/1",
                "https://www.tiktok.com/@someone/video/404", text(R.string.fetch_server_failed),
                "https://www.tiktok.com/@someone/video/7012345678", media("7012345678"));
    }

    /**
     * Storage is denied after the screen has opened, so the refusal only shows up when the
     * download is clicked.
     */
    @Test
    public void withoutStorage_downloadAsks_andStartsOnceGranted() throws Exception {
        String video = media("7301122334455667799");
        View page = open("TIKTOK", TiktokDownloadFragment.class);
        Activity activity = (Activity) page.getContext();
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        download(page, "https://www.tiktok.com/@chef.luca/video/7301122334455667799");
        // Nothing is enqueued while the permission request is still unanswered.
        assertTrue(AppAllPlatformsActivity.Companion.getList().isEmpty());
        // Grants the storage permissions and delivers the granted results; the download is then
        // expected to go ahead without a second click.
        Screens.answerAsked(activity, PackageManager.PERMISSION_GRANTED);
        assertTrue(Screens.waitFor(() -> AppAllPlatformsActivity.Companion.getList().size() == 1));
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = AppAllPlatformsActivity.Companion.getList().get(0).getItemId();
        assertEquals(video, shadowOf(shadowOf(manager).getRequest(id)).getUri().toString());
    }

    @Test
    public void imdb() throws Exception {
        check("IMDB", AppImdbFragment.class, "IMDB", "https://www.tiktok.com/@someone/video/1",
                "https://www.imdb.com/video/vi404/", text(R.string.fetch_server_failed),
                "https://www.imdb.com/video/vi2115551257/", media("vi2115551257"));
    }

    @Test
    public void dailymotion() throws Exception {
        check("DAILY_MOTION", AppDailyMotionFragment.class, "DAILY_MOTION", "https://www.imdb.com/video/vi1/",
                "https://www.dailymotion.com/video/x404", text(R.string.fetch_server_failed),
                "https://www.dailymotion.com/video/x81dgpx", media("x81dgpx"));
    }

    @Test
    public void moj() throws Exception {
        check("MOJ", MojDownloadFragment.class, "MOJ", "https://www.mxtakatak.com/video/1",
                "https://mojapp.in/@someone/video/404", text(R.string.canot_download_videosre),
                "https://mojapp.in/@someone/video/88123", media("88123"));
    }

    @Test
    public void takatak() throws Exception {
        check("TAKTAK", TakaTakDownloadFragment.class, "TAKTAK", "https://mojapp.in/@someone/video/1",
                "https://www.mxtakatak.com/video/404", text(R.string.canot_download_videosre),
                "https://www.mxtakatak.com/video/tt5566", media("tt5566"));
    }

    @Test
    public void twitter() throws Exception {
        check("TWITTER", TwitterFragment.class, "TWITTER", "https://vimeo.com/1",
                "https://twitter.com/someone/status/404?s=20", text(R.string.canot_download_videosre),
                "https://twitter.com/someone/status/1400000000000000001", media("1400000000000000001"));
    }

    @Test
    public void vimeo() throws Exception {
        String video = media("76979871");
        // The page's og:video:url points at a config address on the local server, not at the video
        // itself.
        put("vimeo.com/76979871", "<html><head>\n<meta property=\"og:title\" content=\"The New Vimeo Player\">\n"
                + "<meta property=\"og:video:url\" content=\"" + host
                + "/player.vimeo.com/video/76979871/config?referrer=https%3A%2F%2Fvimeo.com%2F76979871\">\n</head></html>\n");
        // The config lists a 240p and a 360p entry; only the 360p file exists, and the check
        // expects that URL to be enqueued.
        put("player.vimeo.com/video/76979871/config", "{\"request\":{\"files\":{\"progressive\":["
                + "{\"mime\":\"video/mp4\",\"url\":\"" + host + "/media/76979871-240.mp4\",\"quality\":\"240p\"},"
                + "{\"mime\":\"video/mp4\",\"url\":\"" + video + "\",\"quality\":\"360p\"}]}}}");
        // A page with no og tags stands for a video the page can't resolve.
        put("vimeo.com/404", "<html><head><title>Sorry</title></head></html>\n");
        check("VIMEO", VimeoFragment.class, "VIMEO", "https://twitter.com/someone/status/1",
                host + "/vimeo.com/404", text(R.string.canot_download_videosre), host + "/vimeo.com/76979871", video);
    }

    @Test
    public void snack() throws Exception {
        String video = media("5yWkq3");
        put("https://sck.io/p/5yWkq3", "<html><head><meta property=\"og:image\" content=\"" + host + "/media/5yWkq3.jpg\">"
                + "<meta property=\"og:video\" content=\"" + video + "\"></head></html>");
        // The page for "nothing" is never written, so that link is expected to fail.
        check("SNACK", AppSnackFragment.class, "SNACK", "https://vimeo.com/1", host + "/https://sck.io/p/nothing",
                text(R.string.canot_download_videosre), host + "/https://sck.io/p/5yWkq3", video);
    }

    @Test
    public void downloadNames_carryDateAndTimeToTheSecond_andItemsRecordTheFileInDownloads() throws Exception {
        // Each page gets its own media id, so every request address is distinct even though the
        // folder is shared.
        datedAndRecorded("TWITTER", TwitterFragment.class, "TWITTER", "https://twitter.com/someone/status/1400000000000000002", media("1400000000000000002"));
        datedAndRecorded("TAKTAK", TakaTakDownloadFragment.class, "TAKTAK", "https://www.mxtakatak.com/video/tt7788", media("tt7788"));
        datedAndRecorded("TIKTOK", TiktokDownloadFragment.class, "TIKTOK", "https://www.tiktok.com/@someone/video/7012345679", media("7012345679"));
        datedAndRecorded("DAILY_MOTION", AppDailyMotionFragment.class, "DAILY_MOTION", "https://www.dailymotion.com/video/x81dgpy", media("x81dgpy"));
    }

    @Test
    public void tiktok_serviceAnsweringAnEmptyLink_isAskedOnceMore_thenSaysItCannotDownload() throws Exception {
        // Counts every request the replacing server gets, including retries.
        java.util.concurrent.atomic.AtomicInteger asked = new java.util.concurrent.atomic.AtomicInteger();
        // The reply reports success but gives an empty VideoUrl.
        HttpServer empty = answering("/services/downloader_api.php", asked, "{\"Status\":\"success\",\"InternalDownload\":false,\"VideoResult\":[{"
                + "\"ServiceName\":\"tiktok\",\"Title\":\"t\",\"VideoUrl\":\"\",\"thumbnil\":\"\",\"AudioUrl\":\"\",\"FileSize\":\"0\",\"Quality\":\"hd\"}]}");
        // Set before the page opens; the finally block puts the shared address back even if an
        // assertion fails.
        System.setProperty("app.url.downloader-api", "http://127.0.0.1:" + empty.getAddress().getPort());
        try {
            View page = open("TIKTOK", TiktokDownloadFragment.class);
            download(page, "https://www.tiktok.com/@someone/video/7012345670");
            assertTrue(Screens.waitFor(() -> text(R.string.canot_download_videosre).equals(ShadowToast.getTextOfLatestToast())));
            // Gives time for any further request to arrive, so the exact count below would catch
            // extra retries.
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            // Exactly two requests: the first one plus one retry, then the failure message.
            assertEquals(2, asked.get());
            // An empty link must not enqueue anything.
            assertTrue(AppAllPlatformsActivity.Companion.getList().isEmpty());
        } finally {
            System.setProperty("app.url.downloader-api", host);
            empty.stop(0);
        }
    }

    @Test
    public void twitter_replyNamingUrlWithoutAValue_showsTheFailure() throws Exception {
        // The reply has a failed status and a message, but no url field.
        HttpServer odd = answering("/twittervideodownloadv2/index.php", new java.util.concurrent.atomic.AtomicInteger(),
                "{\"status\":\"failed\",\"message\":\"no url\"}");
        System.setProperty("app.url.twittervideodownloaderpro", "http://127.0.0.1:" + odd.getAddress().getPort());
        try {
            View page = open("TWITTER", TwitterFragment.class);
            download(page, "https://twitter.com/someone/status/1400000000000000003");
            assertTrue(Screens.waitFor(() -> text(R.string.canot_download_videosre).equals(ShadowToast.getTextOfLatestToast())));
            assertTrue(AppAllPlatformsActivity.Companion.getList().isEmpty());
        } finally {
            System.setProperty("app.url.twittervideodownloaderpro", host);
            odd.stop(0);
        }
    }

    /** The page's download is named Download-Video-PLATFORM-<date and time to the second>.mp4 and lands, as recorded, in Downloads. */
    private static void datedAndRecorded(String model, Class<? extends Fragment> pageType, String platform, String link, String video) {
        View page = open(model, pageType);
        // Stamps taken before and after the download bound the time its name may carry; both go to
        // Downloads.assertDatedInDownloads together with the item and the manager.
        String before = Downloads.stamp();
        download(page, link);
        // The list is filled only once the service replies, so this waits for the background call.
        assertTrue(Screens.waitFor(() -> AppAllPlatformsActivity.Companion.getList().size() == 1));
        DownloadItem item = AppAllPlatformsActivity.Companion.getList().get(0);
        ShadowDownloadManager manager = shadowOf((DownloadManager) page.getContext().getSystemService(Context.DOWNLOAD_SERVICE));
        Downloads.assertDatedInDownloads(item, platform, before, Downloads.stamp(), manager);
        assertEquals(video, shadowOf(manager.getRequest(item.getItemId())).getUri().toString());
    }

    /** A server on this machine that answers every request to path with the given reply, counting them. */
    private static HttpServer answering(String path, java.util.concurrent.atomic.AtomicInteger count, String reply) throws Exception {
        // Port 0 picks a free port; backlog 0 leaves the queue length to the system default.
        HttpServer server = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // HttpServer matches contexts by path prefix, so query strings and longer paths under it
        // get the same reply.
        server.createContext(path, exchange -> {
            // Counted before replying, so a request whose reply fails still counts.
            count.incrementAndGet();
            byte[] body = reply.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The length given here matches the body written next; close then ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * IMDb, Moj, Vimeo and Snack: a download records the file it writes in the public Downloads folder; a download
     * DownloadManager refuses (a Snack page naming a relative video address) gets the cannot-download message.
     */
    @Test
    public void downloadRecordsItsFileInDownloads_andARefusedDownloadIsTold() throws Exception {
        // This Vimeo config holds a single 360p entry, so the choice of quality plays no part
        // here.
        String vimeo = media("76979872");
        put("vimeo.com/76979872", "<html><head>\n<meta property=\"og:video:url\" content=\"" + host
                + "/player.vimeo.com/video/76979872/config?referrer=https%3A%2F%2Fvimeo.com%2F76979872\">\n</head></html>\n");
        put("player.vimeo.com/video/76979872/config", "{\"request\":{\"files\":{\"progressive\":["
                + "{\"mime\":\"video/mp4\",\"url\":\"" + vimeo + "\",\"quality\":\"360p\"}]}}}");
        String snack = media("6zXlr4");
        put("https://sck.io/p/6zXlr4", "<html><head><meta property=\"og:video\" content=\"" + snack + "\"></head></html>");
        // The relative og:video address is given to DownloadManager as it is; the test expects
        // that to be refused.
        put("https://sck.io/p/relative", "<html><head><meta property=\"og:video\" content=\"media/6zXlr4.mp4\"></head></html>");
        // Each row holds the model, the page class, the link to download and the address expected
        // in the request.
        Object[][] pages = {
                {"IMDB", AppImdbFragment.class, "https://www.imdb.com/video/vi3000000001/", media("vi3000000001")},
                {"MOJ", MojDownloadFragment.class, "https://mojapp.in/@someone/video/88124", media("88124")},
                {"VIMEO", VimeoFragment.class, host + "/vimeo.com/76979872", vimeo},
                {"SNACK", AppSnackFragment.class, host + "/https://sck.io/p/6zXlr4", snack},
        };
        // Destination paths are compared with files in the public Downloads folder.
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        for (Object[] each : pages) {
            // open clears the static list for every row, so each row sees only its own item.
            View page = open((String) each[0], (Class<? extends Fragment>) each[1]);
            download(page, (String) each[2]);
            // The model is the failure message, so a timeout shows which page hung.
            assertTrue((String) each[0], Screens.waitFor(() -> AppAllPlatformsActivity.Companion.getList().size() == 1));
            DownloadItem item = AppAllPlatformsActivity.Companion.getList().get(0);
            DownloadManager manager = (DownloadManager) page.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(item.getItemId()));
            assertEquals(each[3], request.getUri().toString());
            // The item records the absolute path of the file, and the request's destination has to
            // match it.
            assertEquals(new File(folder, item.getItemName()).getAbsolutePath(), item.getItemDestinationUrl());
            assertEquals(item.getItemDestinationUrl(), request.getDestination().getPath());

            if (each[1] == AppSnackFragment.class) {
                // The count is taken before the refused download, so an extra request, even a
                // failed one, would show up below.
                int enqueued = shadowOf(manager).getRequestCount();
                download(page, host + "/https://sck.io/p/relative");
                assertTrue(Screens.waitFor(() -> text(R.string.canot_download_videosre).equals(ShadowToast.getTextOfLatestToast())));
                assertEquals(enqueued, shadowOf(manager).getRequestCount());
            }
        }
    }
}
