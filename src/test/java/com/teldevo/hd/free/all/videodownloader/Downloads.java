package com.teldevo.hd.free.all.videodownloader;

import android.os.Environment;

import androidx.core.content.FileProvider;

import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import app.model.DownloadItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the public Downloads folder of this test, inside external storage as on a device. */
public final class Downloads {
    private Downloads() {
    }

    /**
     * Robolectric puts each test's public folders outside its external storage folder, and FileProvider keeps the
     * roots of the first test that used it: this puts Downloads inside external storage (the app's FileProvider
     * root) and lets FileProvider read its roots again.
     */
    public static File folder() {
        // The result of mkdirs is ignored because the folder may already exist from an earlier
        // call in the same test.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // Pointing external storage at the parent of Downloads makes Downloads a child of it, so
        // its files fall under the external root that FileProvider resolves.
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing or renamed cache field fails the test here at once, so FileProvider never
            // goes on with the roots of an earlier test.
            throw new AssertionError(e);
        }
        return downloads;
    }

    /** Now, as the pages stamp their download names: date and time to the second. */
    public static String stamp() {
        // Every field is zero-padded, so each stamp is 17 characters long and sorts as text in
        // time order.
        return new SimpleDateFormat("yy-MM-dd-HH-mm-ss").format(new Date());
    }

    /**
     * A page's recorded download is named Download-Video-PLATFORM-<stamp between before and after>.mp4, and both the
     * item and its DownloadManager request point at that file in the public Downloads folder.
     */
    public static void assertDatedInDownloads(DownloadItem item, String platform, String before, String after, ShadowDownloadManager manager) {
        String name = item.getItemName();
        String made = name.replaceFirst("^Download-Video-" + platform + "-(.*)\\.mp4$", "$1");
        // The length check rejects names that don't match the pattern, because replaceFirst then
        // leaves the whole name, which is longer than 17 characters. For stamps of equal length,
        // comparing the text is the same as comparing times.
        assertTrue(name, made.length() == before.length() && made.compareTo(before) >= 0 && made.compareTo(after) <= 0);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        assertEquals(file.getAbsolutePath(), item.getItemDestinationUrl());
        assertEquals(file.getAbsolutePath(), shadowOf(manager.getRequest(item.getItemId())).getDestination().getPath());
    }
}
