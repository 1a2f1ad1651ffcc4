/*
 * Drives the in-app browser end to end against a local HTTP server. Setup writes one HTML page
 * that holds a video with two sources. The test opens the page through the address bar, taps
 * download and waits for the formats dialog. It then checks that a row's play and download buttons
 * start the player activity and the MP4 download service, each given the source URL resolved
 * against the server. The server and the system property last for one test and are torn down after
 * it.
 */
package com.teldevo.hd.free.all.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppWebVideoActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.BrowserActivity;
import com.teldevo.hd.free.all.videodownloader.app_service.DownloadMP4Service;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInServer;

/** The in-app browser: download on a page that plays a video lists its formats; pick one to download or play. */
@RunWith(RobolectricTestRunner.class)
public class BrowserPageTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private HttpServer server;
    private String host;

    @Before
    public void startStandIn() throws Exception {
        File page = new File(data.getRoot(), "www.dailymotion.com/video/x7cat");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), ("<html><head><title>Cat video</title></head><body><video controls>"
                + "<source src=\"/media/cat-720.mp4\" type=\"video/mp4\"><source src=\"/media/cat-480.mp4\">"
                + "</video></body></html>").getBytes(StandardCharsets.UTF_8));
        // Port 0 is passed, so the port actually used has to be read back from the server's
        // address for every URL built here.
        server = StandInServer.start(0, data.getRoot());
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("app.url.media-backend", host);
    }

    @After
    public void stopStandIn() {
        server.stop(0);
        // Clearing the property keeps this test's server address from reaching later tests run in
        // the same JVM.
        System.clearProperty("app.url.media-backend");
    }

    @Test
    public void downloadOnAVideoPage_listsItsFormats_playOpensThePlayer_choosingOneStartsTheDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent open = new Intent(app, BrowserActivity.class).putExtra("Model", "https://www.dailymotion.com");
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, open).setup().get();
        EditText address = browser.findViewById(R.id.mEtSearch);
        address.setText(host + "/www.dailymotion.com/video/x7cat");
        // Sending IME_ACTION_GO runs the field's editor action, as the keyboard's Go key does.
        address.onEditorAction(EditorInfo.IME_ACTION_GO);

        browser.findViewById(R.id.mCvDownload).performClick();
        Dialog shown = null;
        // Polls up to 200 times at 50 ms, about 10 seconds, and runs queued main-thread work each
        // time. It stops as soon as the latest dialog is an AlertDialog.
        for (int i = 0; i < 200 && !(shown instanceof AlertDialog); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            shown = ShadowDialog.getLatestDialog();
        }
        assertTrue(shown.isShowing());
        RecyclerView formats = findList(shown.getWindow().getDecorView());
        // The page has two source tags, so two rows are expected.
        assertEquals(2, formats.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = formats.findViewHolderForAdapterPosition(0);
        assertEquals("cat-720.mp4", ((android.widget.TextView) first.itemView.findViewById(R.id.mTvTitle)).getText().toString());

        first.itemView.findViewById(R.id.mImgIcPlay).performClick();
        Intent play = shadowOf(browser).getNextStartedActivity();
        assertEquals(AppWebVideoActivity.class.getName(), play.getComponent().getClassName());
        // The relative src /media/cat-720.mp4 resolves against the page's origin, giving the
        // server address plus /media/cat-720.mp4.
        assertEquals(host + "/media/cat-720.mp4", play.getStringExtra("Model"));

        first.itemView.findViewById(R.id.mImgIcDownload).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadMP4Service.class.getName(), download.getComponent().getClassName());
        assertEquals(host + "/media/cat-720.mp4", download.getStringExtra("URL"));
    }

    /**
     * Searches the view tree depth first, checking a view before its children, and returns the
     * first RecyclerView it meets or null if there is none.
     */
    private static RecyclerView findList(android.view.View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
