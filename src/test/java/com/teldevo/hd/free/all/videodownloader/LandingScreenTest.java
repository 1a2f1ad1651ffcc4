/*
 * Drives the landing activity under Robolectric the way a new user would: opening and closing the
 * navigation drawer, switching tabs and backing out through the exit dialog, searching for and
 * choosing a language, arriving through a text share from another app, and agreeing to the privacy
 * policy. Each test builds a fresh activity with setup(), acts on its views, and then checks
 * started intents, toasts, dialogs and stored preferences through Robolectric shadows. The
 * pasted-video URL kept on HomeFragment's companion and the JVM default Locale outlive any single
 * activity, so reset() restores both after each test. The connectivity helpers switch the shadowed
 * active network between the one captured at start and null.
 */
package com.teldevo.hd.free.all.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppAllPlatformsActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppLandingActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppLanguagesActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppPrivacyPolicyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.clipboard.HomeFragment;
import app.dailymotion.ui.TiktokDownloadFragment;
import app.dailymotion.ui.VimeoFragment;
import app.resource.ids.ResourceIds;
import cn.pedant.SweetAlert.SweetAlertDialog;

/** The landing screen as a new user meets it: drawer, tabs and exit, languages, shared text, privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class LandingScreenTest {

    /**
     * The Robolectric application context, used to read string resources, resolve intents and
     * fetch system services.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs after each test. Both values are static and survive the activity, so without this step
     * one test's pasted link or language could leak into the next.
     */
    @After
    public void reset() {
        HomeFragment.Companion.setPastedVideoUrl("None");
        Locale.setDefault(Locale.ENGLISH);
    }

    /**
     * Builds AppLandingActivity with no intent and moves it through create, start and resume, so
     * its views exist and can be clicked.
     */
    private Activity landing() {
        return Robolectric.buildActivity(AppLandingActivity.class).setup().get();
    }

    /**
     * Launches the landing screen as the target of a plain-text ACTION_SEND carrying the given
     * text, as another app's share sheet would.
     */
    private Activity share(String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // Other apps reach the landing screen through its share filter in the manifest.
        assertEquals(AppLandingActivity.class.getName(), app.getPackageManager().resolveActivity(send, 0).activityInfo.name);
        Activity landing = Robolectric.buildActivity(AppLandingActivity.class, send).setup().get();
        // Runs a second of main-looper time, so work the activity posts on launch, including
        // delayed work, has run before the caller checks toasts or started screens.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return landing;
    }

    /**
     * Captured once per test instance, before any test changes the shadowed network.
     */
    private final ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * The network info Robolectric reports by default, kept so setConnected(true) can put it back
     * after a test has set it to null.
     */
    private final NetworkInfo online = network.getActiveNetworkInfo();

    /**
     * With false the shadow reports no active network; with true it restores the captured default.
     */
    private void setConnected(boolean connected) {
        shadowOf(network).setActiveNetworkInfo(connected ? online : null);
    }

    /** Lets the drawer slide: its animation steps run as the screen is drawn. */
    private void settle(Activity activity) {
        // Drawing the decor view gives the drawer's animation steps a frame to run on, and each
        // pass first advances the looper by 20 ms, so 50 passes cover one second of animation.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /**
     * Runs the drawer menu item's action as a tap would, and returns the intent it started, or
     * null if it started none. Each call takes that intent off the shadow's queue, so successive
     * calls each see only their own.
     */
    private Intent clickDrawerItem(Activity landing, int itemId) {
        NavigationView nav = landing.findViewById(R.id.navigationView);
        nav.getMenu().performIdentifierAction(itemId, 0);
        return shadowOf(landing).getNextStartedActivity();
    }

    /**
     * Opens the drawer from the menu icon, closes it with back, and then checks the intent that
     * each drawer item starts.
     */
    @Test
    public void drawerOpensFromMenuIcon_itemsStartTheirIntents_backClosesIt() {
        Activity landing = landing();
        DrawerLayout drawer = landing.findViewById(R.id.drawerLayout);
        View nav = landing.findViewById(R.id.navigationView);
        // On this screen the view with id ivBack is the one that opens the drawer.
        landing.findViewById(ResourceIds.ivBack).performClick();
        settle(landing);
        assertTrue(drawer.isDrawerOpen(nav));
        // While the drawer is open, back only closes it. The null latest dialog shows that no exit
        // prompt appeared.
        landing.onBackPressed();
        settle(landing);
        assertFalse(drawer.isDrawerOpen(nav));
        assertNull(ShadowDialog.getLatestDialog());

        Intent rate = clickDrawerItem(landing, R.id.rateItem);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(app.getString(R.string.rate_app)), rate.getData());
        // Share is wrapped in a chooser, so the text is read from the inner intent carried in
        // EXTRA_INTENT.
        Intent share = clickDrawerItem(landing, R.id.shareItem);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.share_app), sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse(app.getString(R.string.more_app)), clickDrawerItem(landing, R.id.moreAppsItem).getData());
        assertEquals(Uri.parse(app.getString(R.string.privacy_policy)), clickDrawerItem(landing, R.id.privacyItem).getData());
    }

    /**
     * Walks back through tabs and into the exit dialog, first cancelling it and then confirming
     * it.
     */
    @Test
    public void galleryTab_backReturnsHome_backOnHomeAsksToExit_cancelKeeps_exitCloses() {
        Activity landing = landing();
        ViewPager pager = landing.findViewById(ResourceIds.viewPager);
        // The tab layout holds its tab views inside a first child strip, so child 1 of that strip
        // is the second tab, page index 1 of the pager.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) landing.findViewById(ResourceIds.tabLayout2)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Back on a tab other than the first returns the pager to page 0 and shows no dialog.
        landing.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertNull(ShadowDialog.getLatestDialog());

        // Back on page 0 raises the exit prompt as a SweetAlertDialog.
        landing.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof SweetAlertDialog && ask.isShowing());
        ask.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        // Two seconds of looper time let a dismissal that runs after a delay finish before
        // isShowing is checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(ask.isShowing());
        assertFalse(landing.isFinishing());

        // A further back shows a new prompt, and its confirm button finishes the activity.
        landing.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(landing.isFinishing());
    }

    /**
     * Opens the language list from the translator icon, filters and clears the list, picks French,
     * and checks the stored choice and the relaunched landing screen.
     */
    @Test
    public void languageIsSearchedChosenStoredAndApplied() {
        Activity landing = landing();
        landing.findViewById(ResourceIds.ivTranslator).performClick();
        Activity languages = Screens.next(landing);
        assertEquals(AppLanguagesActivity.class, languages.getClass());
        RecyclerView list = languages.findViewById(ResourceIds.rvLanguages);
        // The full list size, kept to prove that clearing the search restores every entry.
        int all = list.getAdapter().getItemCount();
        EditText search = languages.findViewById(ResourceIds.editText);
        // The query "fre" narrows the list to exactly one entry.
        search.setText("fre");
        assertEquals(1, list.getAdapter().getItemCount());
        languages.findViewById(ResourceIds.ivClear).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(all, list.getAdapter().getItemCount());

        search.setText("fre");
        // Idling lets the RecyclerView lay out the single filtered row, so child 0 exists to be
        // clicked.
        ShadowLooper.idleMainLooper();
        list.getChildAt(0).performClick();
        // The choice is stored as "fr" under MY_PREFS_APP_LANGUAGE in the private MY_PREFS file.
        // The language screen then toasts, finishes and opens the landing screen again with that
        // locale.
        assertEquals("fr", app.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE).getString("MY_PREFS_APP_LANGUAGE", null));
        assertEquals(app.getString(R.string.lang_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(languages.isFinishing());
        Activity back = Screens.next(languages);
        assertEquals(AppLandingActivity.class, back.getClass());
        assertEquals("fr", back.getResources().getConfiguration().locale.getLanguage());
    }

    /**
     * Returns the etSearch text of the first fragment of the given class on the platforms screen,
     * and fails the test with an AssertionError if no such fragment is attached.
     */
    private String fieldOf(Activity platforms, Class<? extends Fragment> page) {
        for (Fragment f : ((FragmentActivity) platforms).getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return ((EditText) f.getView().findViewById(R.id.etSearch)).getText().toString();
            }
        }
        throw new AssertionError(page + " not shown");
    }

    /**
     * Shares text to the landing screen and returns the platforms screen it opened. The intent
     * check inside share() runs while still online.
     */
    private Activity openShared(String text) {
        Activity landing = share(text);
        // The platform screen opens offline, so its own download step stops at its no-connection toast.
        setConnected(false);
        Activity platforms = Screens.next(landing);
        assertEquals(AppAllPlatformsActivity.class, platforms.getClass());
        return platforms;
    }

    /**
     * A shared TikTok link opens page 7 and a shared Vimeo link opens page 9, each with the link
     * in that page's search field.
     */
    @Test
    public void sharedLinksOpenTheirPlatformTabWithTheLinkFilledIn() {
        Activity tiktok = openShared("watch https://www.tiktok.com/@a/video/1 now");
        assertEquals(7, ((ViewPager) tiktok.findViewById(ResourceIds.viewPager)).getCurrentItem());
        // The shared text has words around the link, so only containment is checked, not equality.
        assertTrue(fieldOf(tiktok, TiktokDownloadFragment.class).contains("https://www.tiktok.com/@a/video/1"));

        // openShared left the device offline, so connectivity is restored for the second share to
        // take the online path on the landing screen.
        setConnected(true);
        Activity vimeo = openShared("https://vimeo.com/123");
        assertEquals(9, ((ViewPager) vimeo.findViewById(ResourceIds.viewPager)).getCurrentItem());
        assertEquals("https://vimeo.com/123", fieldOf(vimeo, VimeoFragment.class));
    }

    /**
     * Drains every intent the landing activity started and reports whether any explicit one
     * targets AppAllPlatformsActivity. Intents without a component are skipped, and the queue is
     * empty afterwards.
     */
    private boolean opensPlatforms(Activity landing) {
        for (Intent i; (i = shadowOf(landing).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(AppAllPlatformsActivity.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shared text that has no link gets the not-supported toast. A shared link while offline gets
     * the petawessx toast. In neither case does a platforms screen open.
     */
    @Test
    public void sharedTextThatIsNoLinkIsNotSupported_sharedLinkWhileOfflineSaysNoConnection() {
        Activity hello = share("hello");
        assertEquals(app.getString(R.string.video_url_not_supported), ShadowToast.getTextOfLatestToast());
        assertFalse(opensPlatforms(hello));

        setConnected(false);
        Activity offline = share("https://vimeo.com/123");
        assertEquals(app.getString(R.string.petawessx), ShadowToast.getTextOfLatestToast());
        assertFalse(opensPlatforms(offline));
    }

    /**
     * The policy link opens the privacy page in a viewer. After agreeing, a later launch of the
     * policy screen finishes at once and goes straight to the landing screen, so the agreement is
     * kept between instances.
     */
    @Test
    public void privacyPolicyLinkOpensThePage_agreeIsRemembered() {
        Activity policy = Robolectric.buildActivity(AppPrivacyPolicyActivity.class).setup().get();
        policy.findViewById(ResourceIds.tvPrivacyPolicy).performClick();
        Intent page = shadowOf(policy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse(app.getString(R.string.privacy_policy)), page.getData());

        policy.findViewById(ResourceIds.cvAgree).performClick();
        assertEquals(AppLandingActivity.class, Screens.next(policy).getClass());
        Activity again = Robolectric.buildActivity(AppPrivacyPolicyActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(AppLandingActivity.class, Screens.next(again).getClass());
    }
}
