/*
 * Drives the WhatsApp statuses screens and the saved-statuses tabs of the landing screen under
 * Robolectric, against a temporary external storage tree that setUp fills with three WhatsApp
 * status files and one Business status file. Each test opens a screen through an intent or a tab
 * tap, reads a page's grid through grid(), and taps items with tap() to capture the started
 * viewer's MediaItem name. It then checks files in the app's Download subfolders, toasts and
 * started intents. The storage folder is static and shared, and emptyStorage clears it after each
 * test, so every test starts from the same four files and an empty Download tree.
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
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.teldevo.hd.free.all.videodownloader.app_activities.AppLandingActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppSaveImageViewActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppSaveVideoViewActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppSavedImageViewActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppSavedVideoViewActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppWhatsAppStatusesLandingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.model.MediaItem;
import app.util2.PlatformConstants;
import app.util2.SaveKeys;

/** WhatsApp statuses: browse each app's status folder, save/share one, and the saved statuses. */
@RunWith(RobolectricTestRunner.class)
public class WhatsAppStatusesTest {

    /**
     * Robolectric's application: permissions are granted or denied on it, and its package name and
     * uid feed the app-ops mode used for all-files access.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder "WhatsApp Status App" inside the public Download directory; the tests expect saves in
     * its "WhatsApp Statuses" and "Business WhatsApp Statuses" subfolders.
     */
    private File downloads;
    /** One storage folder for all tests, as FileProvider keeps the roots it has seen. */
    private static File storage;

    @Before
    public void setUp() throws IOException {
        // Created only on the first setUp; every later test reuses the same path.
        if (storage == null) {
            storage = java.nio.file.Files.createTempDirectory("statuses").toFile();
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // As on a device: one external volume, with the public Download folder on it.
        ShadowEnvironment.addExternalDir("sdcard");
        // The external storage directory and the public-directory root both point at the temp
        // folder, so the status folders and the Download folder lie in one tree that emptyStorage
        // can clear.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        // Granted before every test; the permission tests revoke them again with denyPermissions
        // before they start a screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // Ties the process uid to this package name, the same uid and package pair allFilesAccess
        // uses when it sets the all-files-access mode.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        // Resets both save modes through the SaveKeys companion setters, so a value set during an
        // earlier test does not carry into this one.
        SaveKeys.Companion.setWHICH_MODE_SAVE(0);
        SaveKeys.Companion.setWHICH_MODE_SAVED(0);
        File root = Environment.getExternalStorageDirectory();
        // Two WhatsApp photos, one WhatsApp video and one Business photo. The browse counts follow
        // from these with one spacer row per grid: WhatsApp photos 1 + 2 = 3, videos 1 + 1 = 2,
        // Business photos 1 + 1 = 2, and no Business videos.
        put(new File(root, "WhatsApp/Media/.Statuses"), "a.jpg", "b.jpg", "c.mp4");
        put(new File(root, "WhatsApp Business/Media/.Statuses"), "d.jpg");
        // Resolved only after the public directory is set above, so it lies under the temp folder.
        downloads = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "WhatsApp Status App");
    }

    @After
    public void emptyStorage() throws IOException {
        // Files.walk lists a folder before its contents; in reverse path order each child comes
        // before its parent, so every folder is already empty when it is deleted. The root is
        // filtered out and kept for the next test.
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(storage.toPath())) {
            files.sorted(java.util.Comparator.reverseOrder()).filter(f -> !f.equals(storage.toPath())).forEach(f -> f.toFile().delete());
        }
    }

    /**
     * Creates the folder with any missing parents and writes each named file with its own name as
     * content, so no file is empty; an existing file is overwritten.
     */
    private static void put(File folder, String... names) throws IOException {
        folder.mkdirs();
        for (String name : names) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                out.write(name.getBytes());
            }
        }
    }

    /** Starts the statuses screen as the Home tile does (extra "Model"). */
    private Activity statuses(String model) {
        // The "Model" extra selects the platform; the browse test shows WhatsApp opening on pager
        // page 0 and Business on page 1.
        Intent intent = new Intent(app, AppWhatsAppStatusesLandingActivity.class).putExtra("Model", model);
        Activity activity = Robolectric.buildActivity(AppWhatsAppStatusesLandingActivity.class, intent).setup().get();
        // Runs work posted to the main looper during setup before the caller reads any view.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The grid shown in a photos/videos frame, laid out; null when the empty layout shows instead. */
    private static RecyclerView grid(Activity activity, int frameId) {
        // Idles first, so list updates still queued on the main looper are applied before
        // visibility is read.
        ShadowLooper.idleMainLooper();
        View frame = activity.findViewById(frameId);
        View empty = frame.findViewById(R.id.statusLayout);
        RecyclerView grid = frame.findViewById(R.id.recyclerView);
        // The empty layout and the grid must be exclusive: when the empty layout shows, the grid
        // has to be GONE.
        if (empty.getVisibility() == View.VISIBLE) {
            assertEquals(View.GONE, grid.getVisibility());
            return null;
        }
        // An exact 1000 by 4000 pixel measure and layout makes the RecyclerView bind holders for
        // its visible positions, which tap() reads with findViewHolderForAdapterPosition.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 4000);
        return grid;
    }

    /** Taps the grid item at an adapter position and returns the started viewer's item name. */
    private static String tap(Activity activity, RecyclerView grid, int position) {
        // Position 0 is the spacer row, so items start at position 1; a position with no bound
        // holder makes this line throw.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The started intent is only peeked at, not taken off the queue; the name comes from its
        // "Message" MediaItem.
        Intent started = shadowOf(activity).peekNextStartedActivity();
        return ((MediaItem) started.getParcelableExtra("Message")).getImageName();
    }

    /** Taps a Photos/Videos card of the fragment that holds the given frame. */
    private static void card(Activity activity, int frameId, int cardId) {
        ((View) activity.findViewById(frameId).getParent()).findViewById(cardId).performClick();
    }

    /** Taps the visible view that shows the given text (a tab). */
    private static boolean tapText(View view, String text) {
        // Depth-first search: the first TextView whose text equals the label takes the click, or
        // its parent does when the TextView itself is not clickable.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            ((View) (view.isClickable() ? view : view.getParent())).performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // False when no view in this subtree shows the text; callers assert on the result.
        return false;
    }

    private static String shownVideo(Activity activity) {
        // The VideoView is the first child of the player view. Its state must be START, so the
        // viewer began playback and did not only set a URI.
        VideoView video = (VideoView) ((ViewGroup) activity.findViewById(R.id.playerView)).getChildAt(0);
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        return shadowOf(video).getVideoURIString();
    }

    private static void click(Activity activity, int id) {
        // Idles after the click, so work the click posted to the main looper, such as a toast or a
        // dialog, has run before the next check.
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Deletes the viewer's status: Delete, then Confirm in the dialog. */
    private static void delete(Activity viewer) {
        click(viewer, R.id.deleteBtn);
        // The confirm button is found on the latest shown dialog. No idle follows, so a caller
        // that needs the result idles itself, as the saved-grid test does.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    @Test
    public void browse_eachTileShowsItsOwnStatuses_emptyLayoutWhenNone() {
        Activity whatsApp = statuses(PlatformConstants.Companion.getPLATFORM_WHATSAPP());
        // The WhatsApp model opens on page 0, whose grids sit in frameLayout1.
        assertEquals(0, ((ViewPager) whatsApp.findViewById(R.id.viewPager)).getCurrentItem());
        RecyclerView photos = grid(whatsApp, R.id.frameLayout1);
        assertEquals(3, photos.getAdapter().getItemCount()); // a spacer row and two photos
        // Compared as sets, since the order of a.jpg and b.jpg in the grid is not asserted.
        assertEquals(new java.util.TreeSet<>(java.util.Arrays.asList("a.jpg", "b.jpg")),
                new java.util.TreeSet<>(java.util.Arrays.asList(tap(whatsApp, photos, 1), tap(whatsApp, photos, 2))));
        click(whatsApp, R.id.cvVideos);
        RecyclerView videos = grid(whatsApp, R.id.frameLayout1);
        assertEquals(2, videos.getAdapter().getItemCount());
        assertEquals("c.mp4", tap(whatsApp, videos, 1));

        Activity business = statuses(PlatformConstants.Companion.getPLATFORM_WHATSAPP_BUSINESS());
        // The Business model opens on page 1, whose grids sit in frameLayout2.
        assertEquals(1, ((ViewPager) business.findViewById(R.id.viewPager)).getCurrentItem());
        RecyclerView businessPhotos = grid(business, R.id.frameLayout2);
        assertEquals(2, businessPhotos.getAdapter().getItemCount());
        assertEquals("d.jpg", tap(business, businessPhotos, 1));
        // Several pages hold a cvVideos card, so the Business card is looked up from
        // frameLayout2's parent rather than from the activity root, as card() does.
        ViewGroup businessTabs = (ViewGroup) business.findViewById(R.id.frameLayout2).getParent();
        businessTabs.findViewById(R.id.cvVideos).performClick();
        assertEquals(null, grid(business, R.id.frameLayout2)); // no Business videos: the empty layout
    }

    @Test
    public void open_saveCopiesIntoTheAppsFolder_againSaysSaved_sharesStartTheirIntents() {
        Activity whatsApp = statuses(PlatformConstants.Companion.getPLATFORM_WHATSAPP());
        // Position 1 is whichever photo follows the spacer, so the expected saved path below is
        // built from the returned name.
        String name = tap(whatsApp, grid(whatsApp, R.id.frameLayout1), 1);
        // Screens.next gives the viewer for that tap; its class shows that a photo opens the
        // save-image viewer.
        Activity viewer = Screens.next(whatsApp);
        assertEquals(AppSaveImageViewActivity.class, viewer.getClass());
        // The first save copies into WhatsApp Statuses and toasts R.string.imngsdfwe; a second
        // save of the same file toasts R.string.image_download instead.
        click(viewer, R.id.downloadBtn);
        File saved = new File(downloads, "WhatsApp Statuses/" + name);
        assertTrue(saved.exists());
        assertEquals(viewer.getString(R.string.imngsdfwe), ShadowToast.getTextOfLatestToast());
        click(viewer, R.id.downloadBtn);
        assertEquals(viewer.getString(R.string.image_download), ShadowToast.getTextOfLatestToast());

        click(viewer, R.id.shareBtn);
        // The share button starts a chooser whose EXTRA_INTENT is the ACTION_SEND carrying the
        // file Uri; only the name at the end of its path is checked.
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/" + name));
        click(viewer, R.id.shareWhatsBtn);
        // getNextStartedActivity took the chooser off the queue above, so this returns the intent
        // from the WhatsApp share, aimed at package com.whatsapp.
        Intent toWhatsApp = shadowOf(viewer).getNextStartedActivity();
        assertEquals("com.whatsapp", toWhatsApp.getPackage());
        assertTrue(((Uri) toWhatsApp.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/" + name));

        // Back on the list screen, page 0's Videos card switches the same frame to videos, where
        // position 1 is c.mp4, the only video.
        card(whatsApp, R.id.frameLayout1, R.id.cvVideos);
        tap(whatsApp, grid(whatsApp, R.id.frameLayout1), 1);
        Activity player = Screens.next(whatsApp);
        assertEquals(AppSaveVideoViewActivity.class, player.getClass());
        assertTrue(shownVideo(player).endsWith("/c.mp4"));
        click(player, R.id.downloadBtn);
        assertTrue(new File(downloads, "WhatsApp Statuses/c.mp4").exists());
        // A first video save toasts R.string.eiwerwerewer rather than the photo string.
        assertEquals(player.getString(R.string.eiwerwerewer), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void save_aBusinessStatusGoesToTheBusinessFolder() {
        Activity business = statuses(PlatformConstants.Companion.getPLATFORM_WHATSAPP_BUSINESS());
        tap(business, grid(business, R.id.frameLayout2), 1);
        click(Screens.next(business), R.id.downloadBtn);
        // A Business status must land only in the Business WhatsApp Statuses folder, never in the
        // WhatsApp one.
        assertTrue(new File(downloads, "Business WhatsApp Statuses/d.jpg").exists());
        assertFalse(new File(downloads, "WhatsApp Statuses/d.jpg").exists());
    }

    @Test
    public void saved_withNothingSavedYet_bothTabsShowTheirEmptyPanes() {
        Activity landing = Robolectric.buildActivity(AppLandingActivity.class).setup().get();
        // The "Saved" tab shows the WhatsApp saved page in frameLayout3; the "Business WhatsApp"
        // tab then moves to frameLayout4.
        assertTrue(tapText(landing.getWindow().getDecorView(), "Saved"));
        card(landing, R.id.frameLayout3, R.id.cvVideos);
        // With no saved folders in Download, both the videos and the photos pane show the empty
        // layout.
        assertEquals(null, grid(landing, R.id.frameLayout3));
        assertTrue(tapText(landing.getWindow().getDecorView(), "Business WhatsApp"));
        card(landing, R.id.frameLayout4, R.id.cvPhotos);
        assertEquals(null, grid(landing, R.id.frameLayout4));
    }

    @Test
    public void saved_gridsShowEachAppsSavedStatuses_deleteAfterConfirmRemovesIt() throws IOException {
        // Placed before the landing screen starts, as if saved earlier: a photo and a video for
        // WhatsApp, a photo for Business.
        put(new File(downloads, "WhatsApp Statuses"), "a.jpg", "c.mp4");
        put(new File(downloads, "Business WhatsApp Statuses"), "d.jpg");
        ActivityController<AppLandingActivity> controller = Robolectric.buildActivity(AppLandingActivity.class).setup();
        Activity landing = controller.get();
        assertTrue(tapText(landing.getWindow().getDecorView(), "Saved"));
        // Saved is page 2 of the landing pager.
        assertEquals(2, ((ViewPager) landing.findViewById(R.id.viewPager)).getCurrentItem());

        card(landing, R.id.frameLayout3, R.id.cvVideos);
        // The videos grid holds the spacer and c.mp4, which opens the saved-video player.
        tap(landing, grid(landing, R.id.frameLayout3), 1);
        Activity player = Screens.next(landing);
        assertEquals(AppSavedVideoViewActivity.class, player.getClass());
        assertTrue(shownVideo(player).endsWith("/c.mp4"));

        card(landing, R.id.frameLayout3, R.id.cvPhotos);
        assertEquals("a.jpg", tap(landing, grid(landing, R.id.frameLayout3), 1));
        Activity viewer = Screens.next(landing);
        assertEquals(AppSavedImageViewActivity.class, viewer.getClass());
        click(viewer, R.id.shareBtn);
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/a.jpg"));
        delete(viewer);
        // Lets the confirmed delete and the viewer's finish run before the file and isFinishing
        // are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(new File(downloads, "WhatsApp Statuses/a.jpg").exists());
        assertTrue(viewer.isFinishing());
        // Stands for returning from the viewer: the landing passes through pause, stop, restart,
        // start and resume, and its photos grid must then no longer list a.jpg.
        controller.pause().stop().restart().start().resume();
        assertEquals(null, grid(landing, R.id.frameLayout3)); // back on the saved grid: the photo is gone

        assertTrue(tapText(landing.getWindow().getDecorView(), "Business WhatsApp"));
        // Business tab's grid frameLayout4 lists d.jpg at position 1; deleting it must remove that
        // file.
        assertEquals("d.jpg", tap(landing, grid(landing, R.id.frameLayout4), 1));
        Activity businessViewer = Screens.next(landing);
        delete(businessViewer);
        assertFalse(new File(downloads, "Business WhatsApp Statuses/d.jpg").exists());
    }

    @Test
    public void saved_afterReopeningFromTheBusinessTab_deleteRemovesTheOpenedWhatsAppPhoto() throws IOException {
        // The same name a.jpg sits in both saved folders, so only the folder shows which file a
        // delete hits.
        put(new File(downloads, "WhatsApp Statuses"), "a.jpg");
        put(new File(downloads, "Business WhatsApp Statuses"), "a.jpg");
        ActivityController<AppLandingActivity> first = Robolectric.buildActivity(AppLandingActivity.class).setup();
        assertTrue(tapText(first.get().getWindow().getDecorView(), "Saved"));
        assertTrue(tapText(first.get().getWindow().getDecorView(), "Business WhatsApp"));
        // A first landing is left on the saved Business tab and destroyed before a second landing
        // starts.
        first.pause().stop().destroy();

        Activity landing = Robolectric.buildActivity(AppLandingActivity.class).setup().get();
        assertTrue(tapText(landing.getWindow().getDecorView(), "Saved"));
        // The second landing opens Saved on the WhatsApp page, so the a.jpg in frameLayout3 is the
        // WhatsApp copy; deleting it must leave the Business copy in place.
        assertEquals("a.jpg", tap(landing, grid(landing, R.id.frameLayout3), 1));
        Activity viewer = Screens.next(landing);
        delete(viewer);
        assertFalse(new File(downloads, "WhatsApp Statuses/a.jpg").exists());
        assertTrue(new File(downloads, "Business WhatsApp Statuses/a.jpg").exists());
    }

    /**
     * Sets the MANAGE_EXTERNAL_STORAGE app op for this uid and package: MODE_DEFAULT leaves
     * all-files access off, MODE_ALLOWED turns it on, as if switched on in Settings.
     */
    private void allFilesAccess(int mode) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    @Test
    public void withoutStoragePermission_theStatusesScreenAsks_andFillsOnceGranted() {
        String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE};
        // Runtime permissions are revoked and the all-files mode reset before the screen is built,
        // so it starts without storage access.
        shadowOf(app).denyPermissions(storagePermissions);
        allFilesAccess(AppOpsManager.MODE_DEFAULT);
        Intent intent = new Intent(app, AppWhatsAppStatusesLandingActivity.class).putExtra("Model", PlatformConstants.Companion.getPLATFORM_WHATSAPP());
        ActivityController<AppWhatsAppStatusesLandingActivity> controller = Robolectric.buildActivity(AppWhatsAppStatusesLandingActivity.class, intent).setup();
        Activity whatsApp = controller.get();
        // Without access, the photos page shows the empty layout instead of a grid.
        assertEquals(null, grid(whatsApp, R.id.frameLayout1));
        // Answers the pending runtime request with PERMISSION_GRANTED through the Screens helper.
        Screens.answerAsked(whatsApp, PackageManager.PERMISSION_GRANTED);
        // Android 11+: then all-files access, in Settings.
        AlertDialog manage = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.manage_expression), shadowOf(manage).getTitle().toString());
        // The positive button of the all-files dialog must start the system all-files-access
        // settings action.
        manage.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, shadowOf(whatsApp).getNextStartedActivity().getAction());
        // Access is turned on only after Settings was opened. The resume cycle below must then
        // fill the grid with 3 items: the spacer and two photos.
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        controller.pause().stop().restart().start().resume(); // back from Settings
        assertEquals(3, grid(whatsApp, R.id.frameLayout1).getAdapter().getItemCount());
    }

    /**
     * Same revocation as the permission test: the three runtime permissions denied and the
     * all-files mode reset to MODE_DEFAULT.
     */
    private void denyStorage() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        allFilesAccess(AppOpsManager.MODE_DEFAULT);
    }

    @Test
    public void storageDenied_statusesScreenAndViewersAskAgainOnlyOnTheNextVisit_saveSaysNotSaved() {
        denyStorage();
        Intent intent = new Intent(app, AppWhatsAppStatusesLandingActivity.class).putExtra("Model", PlatformConstants.Companion.getPLATFORM_WHATSAPP());
        // The same Screens check is run on the list screen here and on both save viewers below.
        Screens.denyThenResume_asksOnlyOnTheNextVisit(Robolectric.buildActivity(AppWhatsAppStatusesLandingActivity.class, intent).setup());

        File photo = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses/a.jpg");
        // The viewer is started directly with a MediaItem of name and path in "Message", the extra
        // a grid tap passes.
        ActivityController<AppSaveImageViewActivity> image = Robolectric.buildActivity(AppSaveImageViewActivity.class,
                new Intent(app, AppSaveImageViewActivity.class).putExtra("Message", new MediaItem("a.jpg", photo.getPath()))).setup();
        Screens.denyThenResume_asksOnlyOnTheNextVisit(image);
        click(image.get(), R.id.downloadBtn);
        // Without access, saving toasts the literal "Image not saved." and writes no file.
        assertEquals("Image not saved.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(downloads, "WhatsApp Statuses/a.jpg").exists());

        File video = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses/c.mp4");
        ActivityController<AppSaveVideoViewActivity> player = Robolectric.buildActivity(AppSaveVideoViewActivity.class,
                new Intent(app, AppSaveVideoViewActivity.class).putExtra("Message", new MediaItem("c.mp4", video.getPath()))).setup();
        Screens.denyThenResume_asksOnlyOnTheNextVisit(player);
        click(player.get(), R.id.downloadBtn);
        assertEquals("Video not saved.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(downloads, "WhatsApp Statuses/c.mp4").exists());
    }

    @Test
    public void saved_withoutStoragePermission_eachTabShowsItsEmptyPane() {
        denyStorage();
        Activity landing = Robolectric.buildActivity(AppLandingActivity.class).setup().get();
        assertTrue(tapText(landing.getWindow().getDecorView(), "Saved"));
        card(landing, R.id.frameLayout3, R.id.cvVideos);
        // Denied access gives the empty layout in each tab's pane, not a grid.
        assertEquals(null, grid(landing, R.id.frameLayout3));
        assertTrue(tapText(landing.getWindow().getDecorView(), "Business WhatsApp"));
        card(landing, R.id.frameLayout4, R.id.cvVideos);
        assertEquals(null, grid(landing, R.id.frameLayout4));
    }
}
