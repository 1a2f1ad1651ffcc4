/*
 * Robolectric tests drive the app start from the splash activity. After a simulated delay, the
 * splash opens the privacy-policy screen, tapping Agree leads to the landing screen with its Home
 * and Gallery tabs, and a later start passes through the policy screen to landing without another
 * tap. Both starts in the first test go through startFromLauncher in the same application, so
 * whatever Agree stores is seen by the second pass. The second test checks that the splash opens
 * the next screen only once even after a pause and resume, and opens none after being destroyed.
 */
package com.teldevo.hd.free.all.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.teldevo.hd.free.all.videodownloader.app_activities.AppLandingActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppPrivacyPolicyActivity;
import com.teldevo.hd.free.all.videodownloader.app_activities.AppSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import app.resource.ids.ResourceIds;

/** Launcher, splash delay, privacy policy, Agree, landing; a second start goes straight to landing. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    private Activity startFromLauncher() {
        Activity splash = Robolectric.buildActivity(AppSplashActivity.class).setup().get();
        Screens.describe(splash);
        // Advances the main looper's clock by six seconds of virtual time, so the splash's delayed
        // hand-off runs before the next screen is read.
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        return Screens.next(splash);
    }

    @Test
    public void firstStartAsksConsentThenLands_secondStartLandsAtOnce() {
        Activity policy = startFromLauncher();
        assertEquals(AppPrivacyPolicyActivity.class, policy.getClass());
        Screens.describe(policy);

        policy.findViewById(ResourceIds.cvAgree).performClick();
        Activity landing = Screens.next(policy);
        assertEquals(AppLandingActivity.class, landing.getClass());
        String shown = Screens.describe(landing);
        assertTrue(shown, shown.contains("Home") && shown.contains("Gallery"));

        Activity again = startFromLauncher();
        assertEquals(AppPrivacyPolicyActivity.class, again.getClass());
        // On the second start the policy screen is already finishing, so it forwards straight to
        // landing instead of waiting for Agree.
        assertTrue(again.isFinishing());
        Activity landingAgain = Screens.next(again);
        assertEquals(AppLandingActivity.class, landingAgain.getClass());
        Screens.describe(landingAgain);
    }

    @Test
    public void splashResumedTwiceOpensTheNextScreenOnce_andNoneOnceClosed() {
        ActivityController<AppSplashActivity> splash = Robolectric.buildActivity(AppSplashActivity.class).setup();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        // This pause and resume happens two seconds into the delay, so a hand-off scheduled again
        // on resume would record a second start.
        splash.pause().resume();
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(AppPrivacyPolicyActivity.class.getName(),
                Shadows.shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes what it returns, so a null here means no duplicate start
        // was queued.
        assertNull(Shadows.shadowOf(splash.get()).getNextStartedActivity());

        ActivityController<AppSplashActivity> closed = Robolectric.buildActivity(AppSplashActivity.class).setup();
        // Destroyed well before the six-second delay elapses, so the pending hand-off must not
        // start anything.
        closed.pause().stop().destroy();
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(Shadows.shadowOf(closed.get()).getNextStartedActivity());
    }
}
