package com.teldevo.hd.free.all.videodownloader;

import android.os.Environment;

import androidx.core.content.FileProvider;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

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
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return downloads;
    }
}
