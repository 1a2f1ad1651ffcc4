/*
 * Drives the landing screen's gallery page against four files written into the test's Downloads
 * folder with set modification times. It checks that each platform tab lists only its own files,
 * newest first. It also checks that a tapped video opens the player and a tapped image the viewer,
 * that both can share and delete, and that the list follows the storage permission. Helpers tap a
 * tab, find the page fragment the pager shows, force a layout so the RecyclerView creates its
 * rows, and read the rows' names.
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
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppCreationViewerActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppCreationsPlayerActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppLandingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.clipboard.MainGalleryFragment;

/** The gallery page of the landing screen: per-platform tabs, the player and the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private File downloads;
    private ActivityController<AppLandingActivity> landing;

    @Before
    public void putDownloads() throws IOException {
        downloads = Downloads.folder();
        // Modification times are in milliseconds. TIKTOK-0 has the latest, 4,000,000, so it should
        // come before TIKTOK-1, at 1,000,000, on the Tiktok tab.
        file("Download-Video-TIKTOK-1.mp4", 1_000_000L);
        file("Download-Video-FACEBOOK-2.mp4", 2_000_000L);
        file("Download-Img-INSTAGRAM-3.jpg", 3_000_000L);
        file("Download-Video-TIKTOK-0.mp4", 4_000_000L);
        // The gallery's current page position is static state in the companion object, so it is
        // reset before each test instead of carrying over.
        MainGalleryFragment.Companion.setCurrentFragPosition(0);
    }

    private void file(String name, long modified) throws IOException {
        File f = new File(downloads, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Every file, the .mp4 ones included, holds a valid 8 by 8 JPEG.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Set after the stream is closed, because writing the file would otherwise leave the
        // current time as its modification time.
        f.setLastModified(modified);
    }

    private void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private Activity startLanding() {
        // The controller is kept in landing so tests can pause and resume the same activity;
        // idling runs the work that setup posted to the main looper.
        landing = Robolectric.buildActivity(AppLandingActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return landing.get();
    }

    private MainGalleryFragment gallery() {
        for (Fragment f : landing.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MainGalleryFragment) {
                return (MainGalleryFragment) f;
            }
        }
        throw new AssertionError("no gallery");
    }

    /** Taps the gallery tab with this title and returns the page it shows. */
    private View tab(String title) {
        MainGalleryFragment gallery = gallery();
        // Child 0 of the TabLayout is the strip holding one view per tab, and each one is read
        // here as a TextView.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) gallery.requireView().findViewById(R.id.tabLayout2)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((TextView) tabs.getChildAt(i)).getText().toString().equals(title)) {
                tabs.getChildAt(i).performClick();
            }
        }
        // Idling lets the pager settle on the tapped tab before its page is looked up.
        ShadowLooper.idleMainLooper();
        ViewPager pager = gallery.requireView().findViewById(R.id.viewPager);
        // The page fragment is found by the tag FragmentPagerAdapter gives its pages:
        // android:switcher:<pager id>:<position>.
        Fragment page = gallery.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        View view = page.requireView();
        RecyclerView list = view.findViewById(R.id.recyclerView);
        // A RecyclerView creates its row views only during layout, so the list is measured and
        // laid out at 1080 by 4000 pixels, tall enough for every file row here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return view;
    }

    /** The file rows a page shows, top to bottom. */
    private List<View> rows(View page) {
        List<View> rows = new ArrayList<>();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // A hidden list counts as having no rows, and any children without tvItemName are skipped.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.tvItemName) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private List<String> names(View page) {
        List<String> names = new ArrayList<>();
        for (View row : rows(page)) {
            names.add(((TextView) row.findViewById(R.id.tvItemName)).getText().toString());
        }
        return names;
    }

    private View row(View page, String name) {
        for (View row : rows(page)) {
            if (((TextView) row.findViewById(R.id.tvItemName)).getText().toString().equals(name)) {
                return row;
            }
        }
        // Failing here names the missing file, where a null row would fail later with less to go
        // on.
        throw new AssertionError(name + " not listed");
    }

    private Intent sharedIntent(Activity screen) {
        screen.findViewById(R.id.cvShare).performClick();
        // The share button is expected to start a chooser; the actual share intent is wrapped in
        // its EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void confirmDelete() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirm button's id is looked up by name in the app's package at run time. Idling
        // after the click runs whatever it posted to the main looper.
        int confirm = dialog.getContext().getResources().getIdentifier("confirm_button", "id",
                RuntimeEnvironment.getApplication().getPackageName());
        dialog.findViewById(confirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachPlatformTabListsOnlyItsFilesNewestFirst_emptyTabShowsEmptyLayout() {
        grantStorage();
        startLanding();

        assertEquals(List.of("Download-Video-TIKTOK-0.mp4", "Download-Video-TIKTOK-1.mp4"), names(tab("Tiktok")));
        assertEquals(List.of("Download-Video-FACEBOOK-2.mp4"), names(tab("Facebook")));
        View instagram = tab("Instagram");
        assertEquals(List.of("Download-Img-INSTAGRAM-3.jpg"), names(instagram));
        // Images get no play button.
        assertEquals(View.GONE, row(instagram, "Download-Img-INSTAGRAM-3.jpg").findViewById(R.id.playBtn).getVisibility());

        View twitter = tab("Twitter");
        // Twitter has no files, so the empty layout shows and the list is hidden.
        assertEquals(View.VISIBLE, twitter.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(View.GONE, twitter.findViewById(R.id.recyclerView).getVisibility());
        LottieAnimationView animation = twitter.findViewById(R.id.filesAnimation);
        assertTrue(Screens.waitFor(() -> animation.getComposition() != null)); // Lottie parses on its own thread
    }

    @Test
    public void tappedVideoPlaysInPlayer_sharesIt_deleteRemovesItFromGallery() {
        grantStorage();
        Activity home = startLanding();
        File video = new File(downloads, "Download-Video-TIKTOK-1.mp4");

        row(tab("Tiktok"), video.getName()).performClick();
        Activity player = Screens.next(home);
        assertEquals(AppCreationsPlayerActivity.class, player.getClass());
        assertTrue(Screens.describe(player).contains(video.getName()));
        ShadowVideoView shown = shadowOf((VideoView) ((ViewGroup) player.findViewById(R.id.andExoPlayerView)).getChildAt(0));
        // The player is given the plain file path, not a content URI.
        assertEquals(video.getPath(), shown.getVideoURIString());
        assertEquals(ShadowVideoView.START, shown.getCurrentVideoState());

        Intent share = sharedIntent(player);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString(), stream.getPath().endsWith(video.getName()));

        player.findViewById(R.id.cvDelete).performClick();
        confirmDelete();
        assertFalse(video.exists());
        assertTrue(player.isFinishing());

        // After a pause and resume of the landing screen, the gallery lists the folder again and
        // only TIKTOK-0 is left.
        landing.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Download-Video-TIKTOK-0.mp4"), names(tab("Tiktok")));
    }

    @Test
    public void tappedImageShowsInViewer_sharesIt_deleteRemovesIt() {
        grantStorage();
        Activity home = startLanding();
        File image = new File(downloads, "Download-Img-INSTAGRAM-3.jpg");

        row(tab("Instagram"), image.getName()).performClick();
        Activity viewer = Screens.next(home);
        assertEquals(AppCreationViewerActivity.class, viewer.getClass());
        assertTrue(Screens.describe(viewer).contains(image.getName()));
        ImageView photo = viewer.findViewById(R.id.andExoPlayerView);
        View screen = viewer.getWindow().getDecorView();
        // The decor view is measured and laid out at 1080 by 1920 and a pre-draw is dispatched,
        // because Glide waits for the target view's size before it loads.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        screen.getViewTreeObserver().dispatchOnPreDraw();
        assertTrue(Screens.waitFor(() -> photo.getDrawable() != null)); // Glide decodes on its own threads

        Intent share = sharedIntent(viewer);
        assertEquals("image/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString(), stream.getPath().endsWith(image.getName()));

        viewer.findViewById(R.id.cvDelete).performClick();
        confirmDelete();
        assertFalse(image.exists());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void withoutStoragePermissionGalleryAsksThenFillsOnceGranted() {
        Activity home = startLanding();
        // With no permission granted, the first request the landing screen makes is for
        // READ_EXTERNAL_STORAGE.
        assertTrue(shadowOf(home).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE));

        grantStorage();
        // After granting, a pause and resume is enough for the gallery to fill; no new launch is
        // needed.
        landing.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Download-Video-FACEBOOK-2.mp4"), names(tab("Facebook")));
    }

    @Test
    public void storageDenied_galleryDoesNotAskAgainOnResume_butOnTheNextVisit() {
        startLanding();
        // The deny-then-resume behaviour is checked by the shared Screens helper against this
        // test's controller.
        Screens.denyThenResume_asksOnlyOnTheNextVisit(landing);
    }
}
