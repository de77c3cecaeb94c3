/*
 * Runs the app from its launcher activity for start.seconds seconds (5 when unset), then reports
 * the screen the app has reached. Each round idles the main looper and builds any activity the
 * current top one started, so the chain follows the app's own navigation. At the end it prints
 * every visible non-empty text and draws the top window, a showing dialog if there is one, into a
 * PNG.
 */
package com.sollatix.jbxg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host (README): with the stand-in server running, launches the launcher activity
 * AppStartActivity, lets the main looper run (starting the activities the app starts, as the system would),
 * prints the texts on screen and saves a screenshot to target/start/screen.png. It is not a test of the app.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends StandIn {

    @Test
    public void start() throws Exception {
        System.out.println("[start] stand-in server at " + System.getProperty("jbxg.server"));
        Activity top = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        // Long.getLong reads the system property start.seconds and falls back to 5.
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 5) * 1000;
        while (System.currentTimeMillis() < end) {
            waitFor(() -> true);
            Intent next = shadowOf(top).getNextStartedActivity();
            // Only the current top activity's starts are read; an intent with no component, such
            // as a permission request, is skipped.
            if (next != null && next.getComponent() != null) {
                top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
            Thread.sleep(50);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog draws in its own window, so its decor view is captured instead of the
        // activity's.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : top.getWindow().getDecorView();
        System.out.println("[start] on screen: " + top.getClass().getSimpleName()
                + (root != top.getWindow().getDecorView() ? " with a dialog" : ""));
        print(root);
        File png = new File("target/start/screen.png");
        png.getParentFile().mkdirs();
        // Sized from the laid-out root; native graphics mode is what makes draw() produce real
        // pixels.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screenshot: " + png.getAbsolutePath());
    }

    private static void print(View v) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("[start]   " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
