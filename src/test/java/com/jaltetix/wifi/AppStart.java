/*
 * Launches whichever activity the package's manifest answers for MAIN/LAUNCHER, accepts the
 * privacy dialog, follows the launcher's next started intent to the home page and prints each
 * screen's texts along the way through print.
 */
package com.jaltetix.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.android.material.tabs.TabLayout;
import com.jaltetix.wifi.ui.home.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android does: the manifest's application (created by Robolectric before the
 * test), then the activity that answers the MAIN/LAUNCHER intent. It agrees to the privacy dialog,
 * lets the launcher's timers run and prints every screen it reaches, ending on the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @After
    public void tearDown() throws Exception {
        Pages.resetGlide();
    }

    @Test
    public void startsOnTheHomePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The launcher is resolved from this package's manifest, not named in the test, so the
        // test follows whichever activity is declared.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        Activity activity = start(Class.forName(launcher.activityInfo.name), main);

        Dialog privacy = ShadowDialog.getLatestDialog();
        print("dialog", Pages.texts(privacy.getWindow().getDecorView()));
        // Confirming the privacy dialog and idling the main looper lets the launcher continue its
        // start-up.
        privacy.findViewById(R.id.tvWebViewDialogConfirm).performClick();
        ShadowLooper.idleMainLooper();
        print(activity.getClass().getSimpleName(), Pages.texts(activity.getWindow().getDecorView()));

        Intent next;
        // The main looper is advanced in one-second steps until the launcher starts its next
        // activity.
        while ((next = shadowOf(app).getNextStartedActivity()) == null) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // The next page is built from the intent the launcher started, so it gets that intent's
        // extras.
        Activity home = start(Class.forName(next.getComponent().getClassName()), next);
        ShadowLooper.idleMainLooper();
        print(home.getClass().getSimpleName(), Pages.texts(home.getWindow().getDecorView()));

        // By then the launcher is finishing, and the home page's tab layout holds two tabs.
        assertTrue(activity.isFinishing());
        assertTrue(home instanceof HomeActivity);
        assertEquals(2, ((TabLayout) home.findViewById(R.id.tablayoutHomeContent)).getTabCount());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Class<?> clazz, Intent intent) {
        return Pages.start((Class<Activity>) clazz, intent);
    }

    private static void print(String screen, List<String> texts) {
        // Each screen prints as a header line followed by its texts, each indented three spaces.
        System.out.println("== " + screen);
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }
}
