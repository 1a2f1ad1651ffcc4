package com.teldevo.hd.free.all.videodownloader;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Test helper: follows the screens the app opens and tells what a screen shows. */
public final class Screens {
    private Screens() {
    }

    /** Starts the activity that the given one started last, as the system would. */
    public static Activity next(Activity from) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call moves on to
        // the following started screen. It returns null when nothing was started.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            // The intent must name an explicit component. A class that isn't an Activity makes
            // asSubclass throw ClassCastException.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create through resume. Passing the intent lets the new screen read its
            // extras from getIntent().
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A checked exception is turned into a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** The user answers the permission request in flight, in the system dialog, with the given result for each. */
    public static void answerAsked(Activity activity, int result) {
        // Precondition: a permission request is pending. Without one, asked is null and
        // asked.intent throws.
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        // The permission request also sits in the plain started list. It is taken off here so that
        // a later next() doesn't return the permission screen.
        Shadows.shadowOf(activity).getNextStartedActivity(); // the same permission screen, also in the started list
        String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Permissions are granted only on a grant, so later permission checks agree with the
        // answer. A denial leaves the state as it was.
        if (result == PackageManager.PERMISSION_GRANTED) {
            Shadows.shadowOf(activity.getApplication()).grantPermissions(names);
        }
        // Every name gets the same result. For example, two names denied give {-1, -1}.
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        Shadows.shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        // Runs what the result callback posted before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The user denies each storage request in flight: the screen resumes as the permission screen closes and asks
     * nothing more; left and opened again later, it asks again.
     */
    public static void denyThenResume_asksOnlyOnTheNextVisit(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        assertNotNull(Shadows.shadowOf(activity).peekNextStartedActivityForResult());
        // A screen may ask more than once. Each answer takes one request off the queue, and the
        // loop ends when none is left.
        while (Shadows.shadowOf(activity).peekNextStartedActivityForResult() != null) {
            answerAsked(activity, PackageManager.PERMISSION_DENIED);
        }
        // The permission screen covering and leaving: this resume must not ask again.
        controller.pause().resume(); // the permission screen closes
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNull(Shadows.shadowOf(activity).peekNextStartedActivityForResult());
        // Stop and restart are a real later visit, which must ask again.
        controller.pause().stop().restart().resume(); // back later
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNotNull(Shadows.shadowOf(activity).peekNextStartedActivityForResult());
    }

    /** Runs the main looper while background work goes on, until done or 10 s; tells whether it got done. */
    public static boolean waitFor(BooleanSupplier done) {
        // 500 rounds of 20 ms sleep is about 10 s. The loop returns at once if done already holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                // Background threads get real time here. The main looper only runs when idled.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle delivers results posted during the final sleep before the last check.
        ShadowLooper.idleMainLooper();
        return done.getAsBoolean();
    }

    /** The activity's name and the texts that are visible on its screen. */
    public static String describe(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        // Gives "SimpleName: text | text"; with no texts, "SimpleName: ".
        String line = activity.getClass().getSimpleName() + ": " + String.join(" | ", texts);
        System.out.println(line);
        return line;
    }

    private static void collect(View view, List<String> texts) {
        // A view that isn't VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed, and blank ones are dropped.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        // Depth-first in child order, so texts appear in view-tree order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
