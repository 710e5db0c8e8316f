/*
 * Drives the dashboard activity under Robolectric by clicking its cards and reading the intent
 * each click starts, checking the target class, the extras and the fallbacks. A fresh activity is
 * built and set up before every test. The click helper takes the next started intent from the
 * shadow's queue, so each call sees only the intent of that one click. The last two tests cover
 * the ad loading dialog and the timed double back press.
 */
package com.ixritec.textart;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActDashboardMenuTest {
    ActDashboardMenu dashboard;

    @Before
    public void start() {
        // setup() runs create, start, resume and visible, so the cards exist with their listeners
        // before any test clicks them.
        dashboard = Robolectric.buildActivity(ActDashboardMenu.class).setup().get();
    }

    /**
     * Returns null when the click started no activity, which the feedback test relies on when
     * there is no network.
     */
    private Intent click(int card) {
        dashboard.findViewById(card).performClick();
        return shadowOf(dashboard).getNextStartedActivity();
    }

    @Test
    public void cardsOpenTheEditorInEachModeAndTheGallery() {
        Intent create = click(R.id.card_create);
        assertEquals(MainActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("CREATE", create.getStringExtra("FOR"));
        Intent template = click(R.id.card_template);
        assertEquals(MainActivity.class.getName(), template.getComponent().getClassName());
        assertEquals("TEMPLATE", template.getStringExtra("FOR"));
        assertEquals(ActSaveImages.class.getName(), click(R.id.card_saved).getComponent().getClassName());
    }

    @Test
    public void rateUsOpensTheStoreOrElseTheWebPage() {
        // Robolectric records started intents without resolving them by default, so the first
        // click shows the store link that the activity asks for first.
        assertEquals("market://details?id=com.ixritec.textart", click(R.id.card_rate_us).getDataString());

        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.ixritec.textart");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web link gets a resolver, and checkActivities(true) makes an unresolvable start
        // throw, so the store intent now fails and the second click must fall back to the web
        // page.
        shadowOf(dashboard.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(dashboard.getApplication()).checkActivities(true);
        assertEquals(web, click(R.id.card_rate_us).getData());
    }

    @Test
    public void shareOffersTheAppLinkThroughTheChooser() {
        Intent chooser = click(R.id.card_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.ixritec.textart"));
    }

    @Test
    public void feedbackMailsTheDeviceNameOnlyWithANetwork() {
        Intent mail = click(R.id.card_feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("feedback@textart.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail body must carry the device's manufacturer and model joined by a space.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(Build.MANUFACTURER + " " + Build.MODEL));

        ConnectivityManager connectivity = (ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the click starts nothing, so click() returns null and the
        // no-internet toast shows instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertNull(click(R.id.card_feedback));
        assertEquals(dashboard.getString(R.string.error_no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAdLoadingDialogClosesWhenNoAdComes() {
        // The progress dialog was opened during setup; the test expects it already dismissed and
        // no interstitial held once setup returns.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        assertFalse(dialog.isShowing());
        assertNull(dashboard.mInterstitialAd);
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        // The first press only warns and arms the exit.
        dashboard.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(dashboard.isFinishing());
        // After two full seconds the armed state has lapsed, so the next press warns again instead
        // of leaving.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        dashboard.onBackPressed();
        assertFalse(dashboard.isFinishing());
        // One second later the third press falls inside the window opened by the second, so the
        // activity finishes.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }
}
