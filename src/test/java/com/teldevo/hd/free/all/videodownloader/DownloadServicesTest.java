/*
 * Exercises the two download services, the web video player and the paste-and-download screen
 * against a local HTTP server that serves files from a fresh temporary folder. Setup points
 * downloads at the public Downloads folder and records every DOWNLOAD_COMPLETED local broadcast.
 * Tests then check the written bytes, the notifications under ids 100 and 200, and the completion
 * broadcasts. Several tests register their own server handlers that hold a response on a
 * CountDownLatch. That lets a test send STOP, or start a second download, while a transfer is
 * still open.
 */
package com.teldevo.hd.free.all.videodownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppTestActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppWebVideoActivity;
import com.teldevo.hd.free.all.videodownloader.app_service.DownloadMP4Service;
import com.teldevo.hd.free.all.videodownloader.app_service.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** The download services (one file, HLS playlist), the web video player and the test screen. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServicesTest {

    private File data;
    private File downloads;
    private HttpServer server;
    private String base;
    /**
     * Every intent received for DOWNLOAD_COMPLETED, in arrival order; tests read its VIDEO_NAME
     * extra or expect the list to stay empty.
     */
    private final List<Intent> completed = new ArrayList<>();
    private Context app;

    @Before
    public void serve() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new temporary folder per test, so files put by one test are never served in another.
        data = Files.createTempDirectory("served").toFile();
        // Downloads.folder puts the public Downloads folder inside this test's external storage
        // and clears FileProvider's cached roots.
        downloads = Downloads.folder();
        server = StandInServer.start(0, data);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The receiver is registered on LocalBroadcastManager, so only broadcasts sent through it
        // within the app process are recorded.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed.add(intent);
            }
        }, new IntentFilter("DOWNLOAD_COMPLETED"));
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Seeding Random with the size makes the content depend only on the size. The bytes are
     * returned so a test can compare them with what the app wrote. For example, put("v/clip.mp4",
     * 200_000) creates data/v/clip.mp4, served at base + "/v/clip.mp4".
     */
    private byte[] put(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        File file = new File(data, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return bytes;
    }


    /**
     * Builds the service with the URL, TITLE "clip" and PATH extras, then runs onCreate and one
     * onStartCommand with start id 1. The tests expect the output at downloads/clip.mp4, named
     * after this title.
     */
    private <T extends Service> ServiceController<T> start(Class<T> service, String url) {
        Intent intent = new Intent(app, service).putExtra("URL", url).putExtra("TITLE", "clip")
                .putExtra("PATH", downloads.getPath());
        return Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    /**
     * Reads the notification posted under this id from Robolectric's shadow NotificationManager,
     * or null if none is posted.
     */
    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /**
     * Returns null only when there is no notification. A notification without a text extra gives
     * the string "null", because String.valueOf formats a null CharSequence that way.
     */
    private static String text(Notification notification) {
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void mp4ServiceWritesWholeFileToPath_thenCompletedNotificationOpensItAndBroadcasts() throws Exception {
        byte[] video = put("v/clip.mp4", 200_000);
        ServiceController<DownloadMP4Service> service = start(DownloadMP4Service.class, base + "/v/clip.mp4");

        // Waits for the final notification under id 200; the content checks below depend on it.
        Screens.waitFor(() -> notification(200) != null);
        assertEquals("Download completed", text(notification(200)));
        // The file written under PATH must equal the served bytes exactly, all 200,000 of them.
        assertArrayEquals(video, Files.readAllBytes(new File(downloads, "clip.mp4").toPath()));
        // The notification's tap intent views the finished file; only the suffix of its path is
        // checked.
        Intent open = shadowOf(notification(200).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().toString(), open.getData().getPath().endsWith("/clip.mp4"));
        assertEquals("clip", completed.get(0).getStringExtra("VIDEO_NAME"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void hlsServiceJoinsAllSegmentsIntoOneFile() throws Exception {
        // Nine 2-second segments of 40,000 + i*1,000 bytes, so 40,000 up to 48,000. Their
        // concatenation in playlist order, 396,000 bytes, is the expected output.
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:2\n");
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int i = 0; i < 9; i++) {
            playlist.append("#EXTINF:2.0,\nseg").append(i).append(".ts\n");
            joined.write(put("hls/seg" + i + ".ts", 40_000 + i * 1000));
        }
        // EXT-X-ENDLIST marks the playlist as complete.
        Files.write(new File(data, "hls/list.m3u8").toPath(), playlist.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8));

        start(DownloadService.class, base + "/hls/list.m3u8");

        Screens.waitFor(() -> notification(200) != null);
        assertEquals("Downloading Completed", text(notification(200)));
        // The HLS result also lands as one file, clip.mp4, named from the TITLE extra.
        assertArrayEquals(joined.toByteArray(), Files.readAllBytes(new File(downloads, "clip.mp4").toPath()));
        assertEquals("clip", completed.get(0).getStringExtra("VIDEO_NAME"));
    }

    @Test
    public void failingUrlGivesFailedNotification_notCompleted() throws Exception {
        // Nothing was put at /missing.mp4, so this request fails.
        ServiceController<DownloadMP4Service> mp4 = start(DownloadMP4Service.class, base + "/missing.mp4");
        Screens.waitFor(() -> "Try another one".equals(text(notification(100))));
        assertEquals("Download failed", notification(100).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // A failed MP4 download posts nothing under id 200; its failure shows under id 100.
        assertNull(notification(200));
        // The failed download ends, so the next one starts afresh; its failure stays shown.
        assertTrue(shadowOf(mp4.get()).isStoppedBySelf());
        mp4.destroy();
        assertEquals("Try another one", text(notification(100)));

        // The HLS service reports its failure under id 200 instead, and neither service sends a
        // completion broadcast.
        start(DownloadService.class, base + "/missing.m3u8");
        Screens.waitFor(() -> notification(200) != null);
        assertEquals("Downloading Failed", text(notification(200)));
        assertTrue(completed.isEmpty());
    }

    /** Serves /slow.mp4, 200,000 bytes: the first ones at once, the rest once stopped counts down; then served counts down. */
    private void serveSlowly(int first, CountDownLatch stopped, CountDownLatch served) {
        server.createContext("/slow.mp4", exchange -> {
            // Declaring all 200,000 bytes as the length makes the client wait for the rest after
            // the first part arrives.
            exchange.sendResponseHeaders(200, 200_000);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[first]);
                out.flush();
                // Holds the rest back for at most 10 seconds, so the handler still ends even if a
                // test never counts down.
                stopped.await(10, TimeUnit.SECONDS);
                out.write(new byte[200_000 - first]);
            } catch (Exception e) {
                // the app may close the connection after STOP
            } finally {
                // Counted down in finally, so the test can wait for the handler to end even when
                // the write fails.
                served.countDown();
            }
        });
    }

    @Test
    public void stopCancelsTheRunningDownload() throws Exception {
        CountDownLatch stopped = new CountDownLatch(1);
        CountDownLatch served = new CountDownLatch(1);
        serveSlowly(100_000, stopped, served);
        ServiceController<DownloadMP4Service> service = start(DownloadMP4Service.class, base + "/slow.mp4");
        File file = new File(downloads, "clip.mp4");
        // Waits until the first 100,000 bytes are on disk, so STOP arrives mid-transfer.
        Screens.waitFor(() -> file.length() >= 100_000);

        // A second start command, with start id 2 on the same service instance, carries the STOP
        // extra.
        service.withIntent(new Intent(app, DownloadMP4Service.class).putExtra("STOP", true)).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // The server is released only after destroy, so any bytes sent later reach a service that
        // has already ended.
        stopped.countDown();
        served.await(10, TimeUnit.SECONDS);
        // The pause and the main-looper idle let late work from the download thread, and tasks
        // posted to the main thread, run before the checks. A stray notification or broadcast
        // would then show up.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();

        assertNull(notification(200));
        assertTrue(completed.isEmpty());
        assertTrue(file.length() < 200_000);
    }

    @Test
    public void webVideoActivityPlaysGivenUrl_closesWithoutOne() {
        String url = base + "/v/clip.mp4";
        Activity player = Robolectric.buildActivity(AppWebVideoActivity.class,
                new Intent(app, AppWebVideoActivity.class).putExtra("Model", url)).setup().get();
        // The player's VideoView is the first child of the andExoPlayerView container.
        ShadowVideoView video = shadowOf((VideoView) ((ViewGroup) player.findViewById(R.id.andExoPlayerView)).getChildAt(0));
        assertEquals(url, video.getVideoURIString());
        // START means the player was told to play, not only given the URI.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Without the Model extra, the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(AppWebVideoActivity.class).setup().get().isFinishing());
    }

    @Test
    public void testScreenPastesLinkAndDownloadsItsVideo() throws Exception {
        // The page names its video only through an og:video meta tag that points at the served
        // clip.
        Files.write(new File(data, "page.html").toPath(),
                ("<html><head><meta property=\"og:video\" content=\"" + base + "/v/clip.mp4\"></head></html>").getBytes(StandardCharsets.UTF_8));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", base + "/page.html"));
        Activity screen = Robolectric.buildActivity(AppTestActivity.class).setup().get();

        screen.findViewById(R.id.tvPaste).performClick();
        assertEquals(base + "/page.html", ((EditText) screen.findViewById(R.id.etSearch)).getText().toString());
        assertEquals(app.getString(R.string.link_pasted), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.cvDownload).performClick();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        Screens.waitFor(() -> shadowOf(manager).getRequestCount() > 0);
        // The request is read under id 1 if present and id 0 otherwise, so the check holds
        // whichever id the shadow DownloadManager hands out first.
        DownloadManager.Request request = shadowOf(manager).getRequest(1) != null ? shadowOf(manager).getRequest(1) : shadowOf(manager).getRequest(0);
        assertEquals(base + "/v/clip.mp4", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getTitle().toString().startsWith("Download-Video"));
        // The destination must sit in the Downloads folder prepared in setup.
        assertTrue(shadowOf(request).getDestination().getPath().startsWith(downloads.getPath()));
    }

    @Test
    public void hlsServiceEndsEachDownloadByItsOwnUrl_andStopsAfterTheLast() throws Exception {
        // One latch per download holds back that download's only segment until the test releases
        // it, which fixes the order in which the two finish.
        CountDownLatch first = new CountDownLatch(1);
        CountDownLatch second = new CountDownLatch(1);
        for (String name : new String[] {"first", "second"}) {
            // The latch is picked outside the lambda so each handler captures its own.
            CountDownLatch release = name.equals("first") ? first : second;
            Files.createDirectories(new File(data, name).toPath());
            Files.write(new File(data, name + "/list.m3u8").toPath(),
                    "#EXTM3U\n#EXTINF:2.0,\nseg.ts\n#EXT-X-ENDLIST\n".getBytes(StandardCharsets.UTF_8));
            server.createContext("/" + name + "/seg.ts", exchange -> {
                try (OutputStream out = exchange.getResponseBody()) {
                    release.await(10, TimeUnit.SECONDS);
                    // Headers go out only after the release, so the download waits on the response
                    // itself rather than partway through the body.
                    exchange.sendResponseHeaders(200, 1000);
                    out.write(new byte[1000]);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            });
        }
        // Both downloads go to one service instance, with start ids 1 and 2, and both start before
        // either segment is released.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class,
                new Intent(app, DownloadService.class).putExtra("URL", base + "/first/list.m3u8").putExtra("TITLE", "first")
                        .putExtra("PATH", downloads.getPath())).create().startCommand(0, 1);
        service.withIntent(new Intent(app, DownloadService.class).putExtra("URL", base + "/second/list.m3u8")
                .putExtra("TITLE", "second").putExtra("PATH", downloads.getPath())).startCommand(0, 2);

        first.countDown();
        // Releasing only the first latch must produce exactly one broadcast, named first, while
        // the second download is still held.
        assertTrue(Screens.waitFor(() -> completed.size() == 1));
        assertEquals("first", completed.get(0).getStringExtra("VIDEO_NAME"));
        second.countDown();
        assertTrue(Screens.waitFor(() -> completed.size() == 2));
        // Both tasks have ended, so the service stops.
        assertTrue(Screens.waitFor(() -> shadowOf(service.get()).isStoppedBySelf()));
    }

    @Test
    public void mp4ServiceFinishesADownloadWithoutContentLength() throws Exception {
        byte[] video = put("chunked.bin", 150_000);
        server.createContext("/chunked.mp4", exchange -> {
            // In the JDK HTTP server, a response length of 0 means chunked transfer, so the client
            // learns the size only when the stream ends.
            exchange.sendResponseHeaders(200, 0); // chunked: no Content-Length
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(video);
            }
        });
        ServiceController<DownloadMP4Service> service = start(DownloadMP4Service.class, base + "/chunked.mp4");

        assertTrue(Screens.waitFor(() -> notification(200) != null));
        assertEquals("Download completed", text(notification(200)));
        // All 150,000 bytes must be written even with no declared length.
        assertArrayEquals(video, Files.readAllBytes(new File(downloads, "clip.mp4").toPath()));
        assertEquals("clip", completed.get(0).getStringExtra("VIDEO_NAME"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void stopWhileTheLastBytesAreOnTheirWay_postsNothingAfterDestroy() throws Exception {
        CountDownLatch stopped = new CountDownLatch(1);
        CountDownLatch served = new CountDownLatch(1);
        serveSlowly(199_000, stopped, served);
        ServiceController<DownloadMP4Service> service = start(DownloadMP4Service.class, base + "/slow.mp4");
        File file = new File(downloads, "clip.mp4");
        // 199,000 of the 200,000 bytes are on disk, so STOP lands while only the last 1,000 are
        // outstanding.
        Screens.waitFor(() -> file.length() >= 199_000);
        Thread.sleep(200);

        service.withIntent(new Intent(app, DownloadMP4Service.class).putExtra("STOP", true)).startCommand(0, 2);
        service.destroy();
        // Captures the id-100 notification as it stands at destroy; releasing the last bytes
        // afterwards must not change it.
        String before = text(notification(100));
        stopped.countDown();
        served.await(10, TimeUnit.SECONDS);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();

        assertNull(notification(200));
        assertTrue(completed.isEmpty());
        assertEquals(before, text(notification(100)));
    }

    @Test
    public void hlsServiceReportsAMissingSegmentAsFailed() throws Exception {
        // Only seg0 is put while the playlist also lists seg1, so the request for the second
        // segment fails.
        put("broken/seg0.ts", 40_000);
        Files.write(new File(data, "broken/list.m3u8").toPath(),
                "#EXTM3U\n#EXTINF:2.0,\nseg0.ts\n#EXTINF:2.0,\nseg1.ts\n#EXT-X-ENDLIST\n".getBytes(StandardCharsets.UTF_8));
        ServiceController<DownloadService> service = start(DownloadService.class, base + "/broken/list.m3u8");

        assertTrue(Screens.waitFor(() -> notification(200) != null));
        assertEquals("Downloading Failed", text(notification(200)));
        assertTrue(completed.isEmpty());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void hlsCancelEndsTheRunningDownload_andTheNextOneStillRuns() throws Exception {
        // asked signals that the segment has been requested, so STOP is sent while that request is
        // still open. release lets the handler answer afterwards.
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        Files.createDirectories(new File(data, "held").toPath());
        Files.write(new File(data, "held/list.m3u8").toPath(),
                "#EXTM3U\n#EXTINF:2.0,\nseg.ts\n#EXT-X-ENDLIST\n".getBytes(StandardCharsets.UTF_8));
        server.createContext("/held/seg.ts", exchange -> {
            asked.countDown();
            try (OutputStream out = exchange.getResponseBody()) {
                release.await(10, TimeUnit.SECONDS);
                exchange.sendResponseHeaders(200, 1000);
                out.write(new byte[1000]);
            } catch (Exception e) {
                // the app may close the connection after STOP
            }
        });
        ServiceController<DownloadService> service = start(DownloadService.class, base + "/held/list.m3u8");
        assertTrue(asked.await(10, TimeUnit.SECONDS));

        service.withIntent(new Intent(app, DownloadService.class).putExtra("STOP", true)).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        release.countDown();
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertNull(notification(200));
        assertTrue(completed.isEmpty());
        assertFalse(new File(downloads, "clip.mp4").exists());

        // A new playlist with one 30,000-byte segment checks that a fresh download after the
        // cancel still completes and writes exactly that segment.
        byte[] segment = put("next/seg0.ts", 30_000);
        Files.write(new File(data, "next/list.m3u8").toPath(),
                "#EXTM3U\n#EXTINF:2.0,\nseg0.ts\n#EXT-X-ENDLIST\n".getBytes(StandardCharsets.UTF_8));
        // start builds a new service controller, so this download runs on a new service instance.
        start(DownloadService.class, base + "/next/list.m3u8");
        assertTrue(Screens.waitFor(() -> notification(200) != null));
        assertEquals("Downloading Completed", text(notification(200)));
        assertArrayEquals(segment, Files.readAllBytes(new File(downloads, "clip.mp4").toPath()));
    }

    /**
     * Collects the URIs of DownloadManager requests with ids 0 to 99, in id order, skipping ids
     * that have no request.
     */
    private List<String> requested(DownloadManager manager) {
        List<String> uris = new ArrayList<>();
        for (int id = 0; id < 100; id++) {
            if (shadowOf(manager).getRequest(id) != null) {
                uris.add(shadowOf(shadowOf(manager).getRequest(id)).getUri().toString());
            }
        }
        return uris;
    }

    @Test
    public void testScreen_downloadsEachPagesOwnVideo_andTakesTextThatIsNoLink() throws Exception {
        for (String page : new String[]{"a", "c"}) {
            Files.write(new File(data, page + ".html").toPath(), ("<html><head><meta property=\"og:video\" content=\""
                    + base + "/v/" + page + ".mp4\"></head></html>").getBytes(StandardCharsets.UTF_8));
        }
        // b.html has a title but no og:video tag, so no download request is expected for it.
        Files.write(new File(data, "b.html").toPath(), "<html><head><title>no video</title></head></html>".getBytes(StandardCharsets.UTF_8));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = Robolectric.buildActivity(AppTestActivity.class).setup().get();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        EditText field = screen.findViewById(R.id.etSearch);
        View loader = screen.findViewById(R.id.mkloader);

        // Text that is not a link must still hide the loader again and request nothing.
        field.setText("not a link");
        screen.findViewById(R.id.cvDownload).performClick();
        assertTrue("loader still shown", Screens.waitFor(() -> loader.getVisibility() == View.GONE));

        for (String page : new String[]{"a", "b", "c"}) {
            int before = requested(manager).size();
            field.setText(base + "/" + page + ".html");
            screen.findViewById(R.id.cvDownload).performClick();
            // For b only the loader is awaited, since no new request will come; for a and c the
            // request count must also grow.
            Screens.waitFor(() -> loader.getVisibility() == View.GONE && (page.equals("b") || requested(manager).size() > before));
        }
        // Exactly two requests, in page order a then c, each for its own page's video.
        assertEquals(List.of(base + "/v/a.mp4", base + "/v/c.mp4"), requested(manager));
    }
}
