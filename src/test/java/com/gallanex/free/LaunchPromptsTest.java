/*
 * Robolectric tests of what MainActivity shows at launch and on back: the rate dialog and an ad
 * from a local AdServer. Each launch points ExternalAdJSON.URL at the given server, or at a port
 * where nothing listens, then waits on the serial AsyncTask executor and idles the main looper so
 * that any dialog is up. The rate_app and ad_json preferences carry state from one launch to the
 * next within a test, and the server is stopped before each new launch and after each test.
 */
package com.gallanex.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** What MainActivity shows at launch and on back: the rate dialog and the external ad. */
@RunWith(RobolectricTestRunner.class)
public class LaunchPromptsTest {

    private AdServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Launches MainActivity against the given ad server, or none, and lets the ad's task end. */
    private MainActivity launch(AdServer adServer) throws Exception {
        stopServer();
        server = adServer;
        // Port 1 on loopback refuses the connection, so the ad fetch fails and no ad dialog
        // appears.
        ExternalAdJSON.URL = server == null ? "http://127.0.0.1:1/appad.php" : server.url();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CountDownLatch tasksDone = new CountDownLatch(1);
        // Queued behind the ad's AsyncTask on the serial executor, so the latch opens only after
        // that task's background work; the looper idle then runs its result on the main thread.
        AsyncTask.SERIAL_EXECUTOR.execute(tasksDone::countDown);
        assertTrue(tasksDone.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String ad(String id, boolean force, boolean block) {
        return "{\"id\":\"" + id + "\",\"package\":\"\",\"language\":\"\",\"force\":" + force + ",\"block\":" + block
                + ",\"title\":\"Ad " + id + "\",\"message\":\"Hello\",\"url\":\"market://search?q=" + id
                + "\",\"icon\":\"\",\"str_yes\":\"Yes\",\"str_no\":\"No\"}";
    }

    @Test
    public void rateDialogAtLaunchOnceAVoiceChangedUntilNo() throws Exception {
        // No voice has been changed yet, so launch shows no dialog.
        launch(null);
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        // Building SaveActivity is enough for the next launch to show the rate dialog.
        Robolectric.buildActivity(SaveActivity.class).setup();
        launch(null);
        AlertDialog rate = latestDialog();
        assertTrue(rate.isShowing());
        assertEquals("Rate Voice Changer", shadowOf(rate).getTitle().toString());
        assertTrue(shadowOf(rate).getMessage().toString().startsWith("If you enjoy Voice Changer,"));
        // No sets dontshowagain, so the next launch adds no dialog and the count stays at 1.
        click(rate, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(prefs("rate_app").getBoolean("dontshowagain", false));

        launch(null);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backAsksForARatingOnceAVoiceChangedElseGoesBack() throws Exception {
        MainActivity activity = launch(null);
        activity.onBackPressed();
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        assertTrue(activity.isFinishing());

        prefs("rate_app").edit().putBoolean("voice_changed", true).commit();
        // Either button lets the activity finish; the positive one, which runs last, opens the
        // store page and sets rated.
        for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            activity = launch(null);
            activity.onBackPressed();
            AlertDialog rate = latestDialog();
            assertFalse(activity.isFinishing());
            click(rate, button);
            assertTrue(activity.isFinishing());
        }
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.voicechangerxyz.studiolabvoice", market.getDataString());
        assertTrue(prefs("rate_app").getBoolean("rated", false));
    }

    @Test
    public void adFromTheServerOpensItsUrlAndIsNotShownAgain() throws Exception {
        // The default ad's answer is stored under id 1, as the preference check shows.
        MainActivity activity = launch(AdServer.start());
        AlertDialog dialog = latestDialog();
        assertEquals("Try our new app", shadowOf(dialog).getTitle().toString());
        // Yes opens the ad's url and sets its dontshowagain key, so the second launch of the same
        // ad adds no dialog.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://search?q=voice", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(prefs("ad_json").getBoolean("dontshowagain_1", false));

        launch(AdServer.start());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void blockedForcedAndBadAds() throws Exception {
        // A blocking ad hides the negative button and cannot be cancelled.
        launch(AdServer.start(ad("2", false, true)));
        AlertDialog blocked = latestDialog();
        assertEquals("Ad 2", shadowOf(blocked).getTitle().toString());
        assertEquals(View.GONE, blocked.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(blocked).isCancelable());

        // The dismissal is stored beforehand, yet the forced ad still shows.
        prefs("ad_json").edit().putBoolean("dontshowagain_3", true).commit();
        launch(AdServer.start(ad("3", true, false)));
        assertEquals("Ad 3", shadowOf(latestDialog()).getTitle().toString());

        // A body that is not JSON shows nothing, leaving the two dialogs from this test.
        launch(AdServer.start("no ad here"));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
