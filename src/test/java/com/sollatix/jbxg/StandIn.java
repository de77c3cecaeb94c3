package com.sollatix.jbxg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import com.sollatix.jbxg.tools.StrUtils;
import com.sollatix.jbxg.widget.TestTipDialog;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test helper: starts the stand-in server in-process on a free port once, points the app at it through the
 * jbxg.server setting (read by MyApplication before the application is created), and gives every test the seed data
 * afresh. waitFor() idles the main looper while the network answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandIn {
    private static StandInServer running;
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        if (running == null) {
            running = new StandInServer(0).start();
        }
        server = running;
        System.setProperty("jbxg.server", "http://127.0.0.1:" + running.port() + "/");
    }

    @Before
    public void resetServer() {
        server.reset();
    }

    /**
     * The app's static state as a fresh start of the app has it: statics outlive a test here (the one-shot refresh
     * flags, and the exam reminder that a test left showing, which would silence the next one).
     */
    @Before
    public void resetAppStatics() throws ReflectiveOperationException {
        StrUtils.ifRefreshNoticeFragment = false;
        StrUtils.ifRefreshLeaveMessage = false;
        StrUtils.ifRefreshData = false;
        for (String name : new String[]{"testTipDialog", "baseAdapter", "listView"}) {
            Field f = TestTipDialog.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Leaves the state a successful login of that employee leaves (prefs USERTOKENID, a token the server knows). */
    public static JsonObject loggedIn(String mobile) {
        JsonObject e = server.employeeBy("mobile", mobile);
        String id = StandInServer.str(e, "employee_id");
        RuntimeEnvironment.getApplication().getSharedPreferences("USERTOKENID", Context.MODE_PRIVATE).edit()
                .putString("USERTEL", mobile).putString("USERTOKEN", server.newToken(e)).putString("USERID", id)
                .putString("EmpLoyEEID", id).putString("USERNAME", StandInServer.str(e, "name"))
                .putString("USERPHOTO", System.getProperty("jbxg.server") + StandInServer.str(e, "photo")).commit();
        return e;
    }

    /**
     * Starts, as the system would, the activity that the app started next (waiting for it); it must be of that type.
     * The system's own screens (a permission request has no component) are passed over.
     */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            while (i != null && i.getComponent() == null) {
                i = shadowOf(from).getNextStartedActivity();
            }
            started[0] = i;
            return i != null;
        });
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Types the text into the field of that id. */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The text the view of that id shows. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the view of that id and waits for the next message the screen shows (ToastDialog). */
    public static String tapForMessage(Activity a, int id) {
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(id).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.toastText)).getText().toString();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
