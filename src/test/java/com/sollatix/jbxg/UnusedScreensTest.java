/*
 * Starts screens directly and checks what each one shows. A study fragment is added into the main
 * screen's content container, and its menu button must open the drawer. A front-camera practice
 * screen must preview the front camera and release it when destroyed. An image screen is started
 * with a file path extra, and a custom view is drawn once. Only the first test logs in.
 */
package com.sollatix.jbxg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollatix.jbxg.fragment.mainFragment.StudyOnLineFragment;
import com.sollatix.jbxg.ui.activity.CaramerActivity01;
import com.sollatix.jbxg.widget.ShadowLayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screens nothing in the app opens, started as the system would start them (with the extras their code reads). */
public class UnusedScreensTest extends StandIn {

    @Test
    public void oldStudyTabShowsItsTitleAndOpensTheDrawer() {
        loggedIn("13800000001");
        MainActivity a = MainTest.main();
        StudyOnLineFragment f = new StudyOnLineFragment();
        FragmentTransaction t = a.getSupportFragmentManager().beginTransaction();
        // Hides the main screen's current fragments in the same transaction, so the added fragment
        // is the one shown.
        a.hideFragments(t);
        t.add(R.id.main_entry_fl_content, f).commitNow();
        assertEquals("在线学习", ((TextView) f.getView().findViewById(R.id.textTitle)).getText().toString());
        f.getView().findViewById(R.id.imageViewZK).performClick();
        // MainTest.settle lets the drawer finish moving and returns it.
        DrawerLayout d = MainTest.settle(a);
        assertTrue(d.isDrawerOpen(Gravity.START));
    }

    @Test
    public void faceCameraPracticePreviewsTheFrontCameraAndReleasesIt() {
        ActivityController<TakePictureFaceActivityLianXi> c = Robolectric.buildActivity(TakePictureFaceActivityLianXi.class).setup();
        TakePictureFaceActivityLianXi a = c.get();
        // The screen's private camera field is read by reflection, and its shadow is used to query
        // orientation, release and the camera id.
        Camera camera = ReflectionHelpers.getField(a, "camera");
        ShadowCamera shadow = Shadow.extract(camera);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        // 90 degrees turns the camera's landscape image upright on a portrait screen.
        assertEquals(90, shadow.getDisplayOrientation());
        SurfaceView surface = (SurfaceView) a.findViewById(R.id.surfaceView);
        // a 320x470 screen is near 4:3: the preview area is 4/3 of the width high
        int width = a.getResources().getDisplayMetrics().widthPixels;
        // With integer maths a 320 px width gives 320 * 4 / 3 = 426.
        assertEquals(width * 4 / 3, surface.getLayoutParams().height);
        // Takes the screen through its full lifecycle to destroy; the camera must be released by
        // then.
        c.pause().stop().destroy();
        assertTrue(shadow.isReleased());
    }

    @Test
    public void pictureScreenShowsTheFileAtPath() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        // Writes a real 120x90 PNG from plain Java, so the screen has to decode it from disk, and
        // the size checks below confirm it did.
        ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "png", file);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaramerActivity01.class)
                .putExtra("path", file.getPath());
        CaramerActivity01 a = Robolectric.buildActivity(CaramerActivity01.class, intent).setup().get();
        ImageView img = (ImageView) a.findViewById(R.id.imgVuiew);
        assertEquals(View.VISIBLE, img.getVisibility());
        Bitmap shown = ((BitmapDrawable) img.getDrawable()).getBitmap();
        assertEquals(120, shown.getWidth());
        assertEquals(90, shown.getHeight());
    }

    @Test
    public void shadowLayerViewDrawsItsSample() {
        ShadowLayerView v = new ShadowLayerView(RuntimeEnvironment.getApplication());
        // Gives the view a size before drawing; the test passes if draw throws nothing.
        v.layout(0, 0, 480, 640);
        v.draw(new Canvas(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888)));
    }
}
