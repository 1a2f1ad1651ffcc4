/*
 * Robolectric tests for the WhatsApp and WhatsApp Business cleaner screens, run on a fake shared
 * storage volume. Setup writes a fixed tree of 2048-byte files and resets the fragments' static
 * fetched flags. Each test grants storage access, opens the landing activity and waits until both
 * flags are set. It then reads each tab's RecyclerView rows as "name: second line" strings and
 * compares them with folders(), which builds the nine expected folder rows. openFolder taps a row
 * and follows to the list activity, where selection and deletion are exercised, and backOnTheTab
 * restarts the landing activity so the tab counts can be checked again.
 */
package com.teldevo.hd.free.all.videodownloader;

import static org.junit.Assert.assertArrayEquals;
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
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.teldevo.hd.free.all.videodownloader.app_activities.AppBusinessCleanerListActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppWhatsAppCleanerListActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppWhatsappCleanerLandingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.business.cleaner.ui.BusinessCleanerFragment;
import app.business.cleaner.ui.WhatsAppCleanerFragment;

/** WhatsApp / WhatsApp Business cleaner: folder counts, a folder's files, select, delete, storage access. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class WhatsAppCleanerTest {

    /**
     * The WhatsApp images folder, holding a.jpg, b.jpg, Sent/c.jpg and .nomedia; onDisk walks it
     * after deletes.
     */
    private File images;
    private File documents;
    /**
     * Set by openCleaner or directly by a test; tab, openFolder and backOnTheTab all read it, so
     * one of those must run first.
     */
    private ActivityController<AppWhatsappCleanerLandingActivity> cleaner;

    @Before
    public void whatsAppMedia() throws Exception {
        // The scans are cached in the fragments' companions; every test is a fresh device.
        WhatsAppCleanerFragment.Companion.setAllDataFetched(false);
        BusinessCleanerFragment.Companion.setAllDataFetched(false);
        // The device's shared storage volume (all-files access is checked against it).
        File root = ShadowEnvironment.addExternalDir("storage");
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // A new user has not given the app all-files access.
        allFilesAccess(AppOpsManager.MODE_DEFAULT);
        // The tests expect "Images: 3 Files" from this tree, so a.jpg, b.jpg and Sent/c.jpg count
        // and .nomedia does not.
        images = new File(root, "Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Images");
        write(new File(images, "a.jpg"));
        write(new File(images, "b.jpg"));
        write(new File(images, "Sent/c.jpg"));
        write(new File(images, ".nomedia"));
        // The single video gives the WhatsApp tab "Videos: 1 Files"; every other WhatsApp folder
        // stays at 0.
        write(new File(root, "Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Video/v.mp4"));
        // Under the Business package path, these two PDFs give the Business tab "Documents: 2
        // Files" and nothing else.
        documents = new File(root, "Android/media/com.whatsapp.w4b/WhatsApp Business/Media/WhatsApp Business Documents");
        write(new File(documents, "d1.pdf"));
        write(new File(documents, "d2.pdf"));
    }

    private static void write(File file) throws Exception {
        // Creates intermediate folders such as Sent, so the write below cannot fail on a missing
        // parent.
        file.getParentFile().mkdirs();
        // 2048 zero bytes, which the list rows show as "2 KB" (2048 / 1024 = 2).
        Files.write(file.toPath(), new byte[2048]);
    }

    /** What the user allows: storage read/write, then all-files access in Settings. */
    private static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        grantAllFilesAccess();
    }

    private static void grantAllFilesAccess() {
        // MODE_ALLOWED turns the manage-external-storage op on; setup's MODE_DEFAULT leaves it
        // off.
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
    }

    private static void allFilesAccess(int mode) {
        Application app = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // The op is keyed on the app's uid and package name, so both must match the running
        // application.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid,
                app.getPackageName(), mode);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 rounds of 10 ms looper idling plus a 10 ms real sleep, about ten
        // seconds at most. The real sleep lets background scans progress, while the looper runs
        // the results they post.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // A final 100 ms idle flushes posts made just after the condition turned true, such as
        // list updates, before the assertion fails with "timed out".
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue("timed out", done.getAsBoolean());
    }

    private static boolean scanned() {
        // Both tabs must finish their scans; one flag alone is not enough.
        return WhatsAppCleanerFragment.Companion.isAllDataFetched() && BusinessCleanerFragment.Companion.isAllDataFetched();
    }

    private AppWhatsappCleanerLandingActivity openCleaner() throws InterruptedException {
        cleaner = Robolectric.buildActivity(AppWhatsappCleanerLandingActivity.class).setup();
        waitFor(WhatsAppCleanerTest::scanned);
        return cleaner.get();
    }

    private Fragment tab(Class<? extends Fragment> type) {
        // Returns the first attached fragment of that type; if none is attached, the
        // AssertionError names the class.
        for (Fragment f : cleaner.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no tab " + type);
    }

    /** The rows of a list as shown: "name: second line", for rows that have a name. */
    private static List<View> rows(View screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without tvItem are skipped. getChildCount sees only rows that are laid out,
            // so the class's tall 1400dp screen gives room for all nine.
            if (list.getChildAt(i).findViewById(R.id.tvItem) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static String text(View row) {
        // Expects every row with tvItem to also have tvItem2, giving strings such as "Images: 3
        // Files".
        return ((TextView) row.findViewById(R.id.tvItem)).getText() + ": " + ((TextView) row.findViewById(R.id.tvItem2)).getText();
    }

    private static List<String> texts(View screen) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(screen)) {
            texts.add(text(row));
        }
        return texts;
    }

    private static List<String> folders(String... counted) {
        List<String> all = new ArrayList<>(Arrays.asList("Images: 0 Files", "Videos: 0 Files", "Audios: 0 Files",
                "Voice Notes: 0 Files", "Profile Pictures: 0 Files", "Documents: 0 Files", "Stickers: 0 Files",
                "GIFs: 0 Files", "Database: 0 Files"));
        for (String c : counted) {
            // For example, "Images: 3 Files" splits to "Images", and the row "Images: 0 Files" at
            // index 0 is replaced. A name not in the nine makes indexOf return -1, and set then
            // throws.
            all.set(all.indexOf(c.split(": ")[0] + ": 0 Files"), c);
        }
        return all;
    }

    /** Taps the folder row of that name on the tab and follows to the screen it opens. */
    private Activity openFolder(Class<? extends Fragment> tab, String name) {
        for (View row : rows(tab(tab).getView())) {
            if (text(row).startsWith(name + ":")) {
                row.performClick();
                // Pauses and stops the landing screen as it would be when the folder screen covers
                // it, which leaves it in the state backOnTheTab restarts from.
                cleaner.pause().stop();
                return Screens.next(cleaner.get());
            }
        }
        throw new AssertionError("no folder " + name);
    }

    private static boolean[] checks(Activity list) {
        // The flags follow the list's child order, which matches the order that rows() and texts()
        // report.
        List<View> rows = rows(list.getWindow().getDecorView());
        boolean[] checked = new boolean[rows.size()];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = ((CheckBox) rows.get(i).findViewById(R.id.checkBox)).isChecked();
        }
        return checked;
    }

    /** The image files left on disk, sorted by name. */
    private List<String> onDisk() throws Exception {
        // Files.walk descends into Sent, and try-with-resources closes the stream. With nothing
        // deleted, the sorted result is a.jpg, b.jpg, c.jpg.
        try (java.util.stream.Stream<java.nio.file.Path> walk = Files.walk(images.toPath())) {
            return walk.filter(Files::isRegularFile).map(p -> p.getFileName().toString())
                    .filter(n -> !n.equals(".nomedia")).sorted().collect(java.util.stream.Collectors.toList());
        }
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private void backOnTheTab() throws InterruptedException {
        // restart needs the activity stopped, as openFolder leaves it. The wait then runs until
        // both fetched flags are set before the tabs are read.
        cleaner.restart().resume();
        waitFor(WhatsAppCleanerTest::scanned);
    }

    @Test
    public void eachTabCountsTheFilesOfItsNineFolders() throws Exception {
        grantStorage();
        Activity activity = openCleaner();

        // The landing screen must show the Business tab's title alongside the WhatsApp one.
        assertTrue(Screens.describe(activity).contains("WhatsApp Business"));
        assertEquals(folders("Images: 3 Files", "Videos: 1 Files"), texts(tab(WhatsAppCleanerFragment.class).getView()));
        assertEquals(folders("Documents: 2 Files"), texts(tab(BusinessCleanerFragment.class).getView()));
    }

    @Test
    public void aFolderListsItsFilesToSelectOneAllOrNone() throws Exception {
        grantStorage();
        openCleaner();
        Activity list = openFolder(WhatsAppCleanerFragment.class, "Images");
        assertEquals(AppWhatsAppCleanerListActivity.class, list.getClass());
        View screen = list.getWindow().getDecorView();

        // Compared as sets, because the row order of the three files is not fixed; Sent/c.jpg
        // appears by its file name alone.
        assertEquals(new HashSet<>(Arrays.asList("a.jpg: 2 KB", "b.jpg: 2 KB", "c.jpg: 2 KB")), new HashSet<>(texts(screen)));
        for (View row : rows(screen)) {
            assertNotNull(((ImageView) row.findViewById(R.id.ivItem)).getDrawable());
        }
        // Tapping the second row checks only its own box; cbAll then checks all three, and a
        // second tap clears all three.
        rows(screen).get(1).performClick();
        idle();
        assertArrayEquals(new boolean[]{false, true, false}, checks(list));
        list.findViewById(R.id.cbAll).performClick();
        idle();
        assertArrayEquals(new boolean[]{true, true, true}, checks(list));
        list.findViewById(R.id.cbAll).performClick();
        idle();
        assertArrayEquals(new boolean[]{false, false, false}, checks(list));
    }

    @Test
    public void deleteAsksFirst_cancelKeepsAll_confirmDeletesTheSelectedOneAndTheTabCountsAgain() throws Exception {
        grantStorage();
        openCleaner();
        Activity list = openFolder(WhatsAppCleanerFragment.class, "Images");
        View chosen = rows(list.getWindow().getDecorView()).get(0);
        String name = ((TextView) chosen.findViewById(R.id.tvItem)).getText().toString();
        chosen.performClick();
        idle();

        list.findViewById(R.id.cvDelete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Cancelling the confirmation closes it and deletes nothing, so all three files remain.
        ask.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        idle();
        assertFalse(ask.isShowing());
        assertEquals(Arrays.asList("a.jpg", "b.jpg", "c.jpg"), onDisk());

        list.findViewById(R.id.cvDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
        // A confirmed delete finishes the list screen, returning to the tab.
        assertTrue(list.isFinishing());
        List<String> left = new ArrayList<>(Arrays.asList("a.jpg", "b.jpg", "c.jpg"));
        left.remove(name);
        assertEquals(left, onDisk());

        backOnTheTab();
        // With one image gone the tab shows 2 where it showed 3; the video count is untouched.
        assertEquals(folders("Images: 2 Files", "Videos: 1 Files"), texts(tab(WhatsAppCleanerFragment.class).getView()));
    }

    @Test
    public void businessFolder_selectAllAndDelete_emptiesItAndTheBusinessTabCountsAgain() throws Exception {
        grantStorage();
        openCleaner();
        Activity list = openFolder(BusinessCleanerFragment.class, "Documents");
        assertEquals(AppBusinessCleanerListActivity.class, list.getClass());
        assertEquals(new HashSet<>(Arrays.asList("d1.pdf: 2 KB", "d2.pdf: 2 KB")), new HashSet<>(texts(list.getWindow().getDecorView())));

        list.findViewById(R.id.cbAll).performClick();
        list.findViewById(R.id.cvDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
        // Select-all plus confirm removes both PDFs, leaving the documents folder empty.
        assertEquals(0, documents.list().length);

        backOnTheTab();
        // Every Business folder is back at 0, while the WhatsApp tab still counts its own files.
        assertEquals(folders(), texts(tab(BusinessCleanerFragment.class).getView()));
        assertEquals(folders("Images: 3 Files", "Videos: 1 Files"), texts(tab(WhatsAppCleanerFragment.class).getView()));
    }

    @Test
    public void withoutStorageAccessItAsksForItAndListsOnceGranted() throws Exception {
        // Nothing is granted here, so read/write is missing and all-files access stays at setup's
        // MODE_DEFAULT.
        cleaner = Robolectric.buildActivity(AppWhatsappCleanerLandingActivity.class).setup();
        idle();
        // The landing screen requests read then write storage, and the tabs stay empty until they
        // are granted.
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(cleaner.get()).getLastRequestedPermission().requestedPermissions));
        assertTrue(rows(tab(WhatsAppCleanerFragment.class).getView()).isEmpty());

        // The user allows read/write in the system's permission screen; it closes and the cleaner resumes.
        while (shadowOf(cleaner.get()).getNextStartedActivity() != null) {
            // the permission screens the tabs asked for
        }
        // After read/write is granted, resuming leads to the all-files dialog instead of a scan,
        // since the op is still off.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cleaner.pause().resume();
        idle();
        AlertDialog allFiles = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(allFiles.isShowing());
        // The positive button sends the user to the system's all-files access settings; the tab
        // stays empty meanwhile.
        allFiles.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, shadowOf(cleaner.get()).getNextStartedActivity().getAction());
        assertTrue(rows(tab(WhatsAppCleanerFragment.class).getView()).isEmpty());

        // In Settings the user turns on all-files access and comes back.
        grantAllFilesAccess();
        // The full stop-and-restart cycle of returning from Settings triggers the scan that fills
        // both tabs.
        cleaner.pause().stop().restart().resume();
        waitFor(WhatsAppCleanerTest::scanned);
        assertEquals(folders("Images: 3 Files", "Videos: 1 Files"), texts(tab(WhatsAppCleanerFragment.class).getView()));
        assertEquals(folders("Documents: 2 Files"), texts(tab(BusinessCleanerFragment.class).getView()));
    }

    @Test
    public void resumedWhileCounting_eachFolderIsCountedOnce() throws Exception {
        grantStorage();
        cleaner = Robolectric.buildActivity(AppWhatsappCleanerLandingActivity.class).setup();
        // A pause and resume while the scan runs must not start a second count that appends rows.
        cleaner.pause().resume(); // e.g. the screen goes off and on while the folders are counted
        waitFor(WhatsAppCleanerTest::scanned);

        for (Class<? extends Fragment> type : Arrays.asList(WhatsAppCleanerFragment.class, BusinessCleanerFragment.class)) {
            RecyclerView list = tab(type).getView().findViewById(R.id.recyclerView);
            // Exactly nine rows per tab; a duplicated scan would show more here.
            assertEquals(type.getSimpleName(), 9, list.getAdapter().getItemCount());
        }
        assertEquals(folders("Images: 3 Files", "Videos: 1 Files"), texts(tab(WhatsAppCleanerFragment.class).getView()));
        assertEquals(folders("Documents: 2 Files"), texts(tab(BusinessCleanerFragment.class).getView()));
    }

    @Test
    public void storageDenied_theCleanerDoesNotAskAgainOnResume_butOnTheNextVisit() throws Exception {
        // No grants are given, so the tabs start without storage access and ask for it.
        cleaner = Robolectric.buildActivity(AppWhatsappCleanerLandingActivity.class).setup();
        idle();
        Screens.denyThenResume_asksOnlyOnTheNextVisit(cleaner); // each tab asks
    }
}
