/*
 * Starts the splash screen AppStartActivity under Robolectric in its main situations. These are
 * the first start with the privacy dialog, a start with a kept login, and a newer version on the
 * server. They also cover a skip tapped before the version check answers, and a server that fails,
 * cannot be reached, or is not asked because there is no network. The USERTOKENID preferences
 * decide the path: IS_FIRST marks the privacy agreement as given and USERTOKEN a kept login. Each
 * test ends by checking which screen the splash started next.
 */
package com.sollatix.jbxg;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.sollatix.jbxg.service.APIService;
import com.sollatix.jbxg.ui.activity.LoginActivity;
import com.sollatix.jbxg.ui.activity.SignDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends StandIn {

    /**
     * Takes the latest dialog as the privacy dialog and requires it to be showing. It is read
     * before any other dialog can appear.
     */
    private Dialog privacyDialog(AppStartActivity a) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        return d;
    }

    @Test
    public void firstStartShowsPrivacyThenGoesToLoginAfterTheVersionCheck() {
        AppStartActivity a = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        Dialog privacy = privacyDialog(a);

        privacy.findViewById(R.id.tv_service_agreement).performClick();
        // The service agreement link starts SignDetailActivity with the page address in the url
        // extra, built from the jbxg.server property. The privacy policy address is checked
        // against the same base.
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(SignDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(System.getProperty("jbxg.server") + "exam/service_agreement", page.getStringExtra("url"));
        assertEquals(APIService.privacyPolicy, System.getProperty("jbxg.server") + "exam/privacy_policy");

        // Agreeing closes the dialog at once and stores IS_FIRST as true, which lets a later start
        // skip the dialog.
        privacy.findViewById(R.id.tv_agree).performClick();
        assertFalse(privacy.isShowing());
        assertTrue(a.getSharedPreferences("USERTOKENID", Context.MODE_PRIVATE).getBoolean("IS_FIRST", false));
        // the version check answers "not newer": the splash moves on after its 3 s countdown
        waitFor(() -> a.isFinishing());
        next(a, LoginActivity.class);
    }

    @Test
    public void secondStartWithATokenGoesToMainAtOnceOnStartIn() {
        Application app = RuntimeEnvironment.getApplication();
        // IS_FIRST set to true skips the privacy dialog, and a non-empty USERTOKEN counts as a
        // kept login. Its value t is never checked by the server on this path.
        app.getSharedPreferences("USERTOKENID", Context.MODE_PRIVATE).edit()
                .putBoolean("IS_FIRST", true).putString("USERTOKEN", "t").commit();
        AppStartActivity a = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        a.findViewById(R.id.startIn).performClick();
        // startIn finishes the splash at once, without waiting for the countdown or the version
        // check.
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerVersionShowsTheUpdateDialog() {
        // version_code 2 is what makes the check report a newer version. The dialog's title and
        // message come from version_name and remark.
        server.data().getAsJsonObject("version").addProperty("version_code", "2");
        server.data().getAsJsonObject("version").addProperty("version_name", "2.0");
        server.data().getAsJsonObject("version").addProperty("remark", "修复了签到问题");
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("USERTOKENID", Context.MODE_PRIVATE).edit().putBoolean("IS_FIRST", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the permissions were granted before (the app asks for them at every start)
        AppStartActivity a = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        assertEquals("发现新版本:2.0", shadowOf(update).getTitle().toString());
        assertEquals("修复了签到问题", ((TextView) update.findViewById(android.R.id.message)).getText().toString());
        update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the dismissal the button queued, before the dialog is
        // checked.
        ShadowLooper.idleMainLooper();
        assertFalse(update.isShowing());
        assertFalse(a.isFinishing());
        // "later" on an optional update: the splash moves on after its countdown
        movesOnToLogin(a);
    }

    /** A start after the privacy agreement, with no login kept. */
    private static AppStartActivity secondStart() {
        RuntimeEnvironment.getApplication().getSharedPreferences("USERTOKENID", Context.MODE_PRIVATE).edit()
                .putBoolean("IS_FIRST", true).commit();
        return Robolectric.buildActivity(AppStartActivity.class).setup().get();
    }

    private static void movesOnToLogin(AppStartActivity a) {
        waitFor(a::isFinishing);
        next(a, LoginActivity.class);
    }

    @Test
    public void aSkipBeforeTheVersionCheckAnswersStartsLoginOnce() {
        AppStartActivity a;
        // Holding the server's monitor keeps the version check's answer waiting until after
        // startIn is tapped.
        synchronized (server) { // the version check waits while the test holds the server
            a = secondStart();
            a.findViewById(R.id.startIn).performClick();
        }
        next(a, LoginActivity.class);
        // the check's answer and then a full countdown start nothing more
        long end = System.currentTimeMillis() + 4500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(server.calls.contains("upgrade/index"));
        Intent started = shadowOf(a).getNextStartedActivity();
        // Starts with no component are the permission requests the splash makes at every start.
        // Any explicit start left after them would be a second screen.
        while (started != null && started.getComponent() == null) { // permission requests
            started = shadowOf(a).getNextStartedActivity();
        }
        assertNull(started);
    }

    @Test
    public void aVersionCheckTheServerFailsStillMovesOn() {
        // The thrown exception makes the server fail the version check request.
        server.overrides.put("upgrade/index", r -> {
            throw new IllegalStateException("version check down");
        });
        movesOnToLogin(secondStart());
    }

    @Test
    public void anUnreachableServerStillMovesOn() {
        // Port 1 on the loopback address serves as an address nothing answers. The finally block
        // restores the server's real address for the tests that follow.
        System.setProperty("jbxg.server", "http://127.0.0.1:1/");
        try {
            RuntimeEnvironment.getApplication().onCreate(); // the app's service, made for that address
            movesOnToLogin(secondStart());
        } finally {
            System.setProperty("jbxg.server", "http://127.0.0.1:" + server.port() + "/");
        }
    }

    @Test
    public void withoutANetworkTheSplashMovesOnWithoutAVersionCheck() {
        // With no active network the splash must not call the server at all, which the empty call
        // list shows.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        movesOnToLogin(secondStart());
        assertTrue(server.calls.isEmpty());
    }
}
