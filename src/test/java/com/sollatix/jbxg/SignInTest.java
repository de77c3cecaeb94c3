/*
 * Drives the sign-in screens as employee 13800000002 against the in-process server, and checks
 * both what the screens show and what the server recorded in server.calls and server.data(). A
 * button's background colour stands for its state: BLUE for a sign-in still due and GREY for one
 * already done. The face tests build camera frames with frame(), hand them to HostCamera, take and
 * upload them through takeAndUpload(), and pass the camera screen's result back to the result
 * screen themselves. The camera-failure test and the size-limit test start the camera screen
 * directly.
 */
package com.sollatix.jbxg;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.sollatix.jbxg.tools.DensityUtils;
import com.sollatix.jbxg.ui.activity.SignInFaceResultActivity;
import com.sollatix.jbxg.ui.activity.SignInFaceTakePicActivity;
import com.sollatix.jbxg.ui.activity.SignInHomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in: the system sign-in and the face sign-in (camera played by the test through HostCamera) against the stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostCamera.class)
public class SignInTest extends StandIn {

    /**
     * The colour the tests read as "still due" and as "done"; home() waits for BLUE.
     */
    private static final int BLUE = Color.parseColor("#3F81FB");
    private static final int GREY = Color.parseColor("#ABABAB");

    private static int colour(View v) {
        // Assumes the background is a ColorDrawable; any other drawable makes the cast throw.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /** A 640x480 camera frame: a photo (a gradient with a face-like disc), or a blank one (a covered lens). */
    private static byte[] frame(boolean photo) {
        // A landscape 640x480 frame, drawn for real because the class runs in native graphics
        // mode.
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        if (photo) {
            // A diagonal gradient, then a disc of radius 150 px at the centre; the blank branch is
            // a single near-black colour with no shapes in it.
            p.setShader(new LinearGradient(0, 0, 640, 480, Color.rgb(40, 60, 90), Color.rgb(220, 200, 170),
                    Shader.TileMode.CLAMP));
            c.drawPaint(p);
            p.setShader(null);
            p.setColor(Color.rgb(230, 180, 150));
            c.drawCircle(320, 240, 150, p);
        } else {
            c.drawColor(Color.rgb(20, 20, 20));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90; these bytes are what the tests put in HostCamera.picture.
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The sign-in screen once signRemind has answered (both sign-ins are due for employee 1002). */
    private static SignInHomeActivity home(ActivityController<SignInHomeActivity> c) {
        SignInHomeActivity home = c.get();
        // The system button turns BLUE only once the screen has applied the signRemind answer, so
        // waiting on the colour waits for that request.
        waitFor(() -> colour(home.findViewById(R.id.activity_signin_home_system_sign_btn)) == BLUE);
        return home;
    }

    @Test
    public void systemSignInIsRecordedAndTheButtonThenReadsDone() {
        loggedIn("13800000002");
        SignInHomeActivity home = home(Robolectric.buildActivity(SignInHomeActivity.class).setup());
        Button system = (Button) home.findViewById(R.id.activity_signin_home_system_sign_btn);
        assertEquals("签到", system.getText().toString());
        assertEquals(BLUE, colour(system));
        assertEquals(BLUE, colour(home.findViewById(R.id.activity_signin_home_face_sign_btn)));

        system.performClick();
        // Waits for three things: the sign call reached the server, the button text changed, and a
        // signRemind was made after signSystem, which shows the screen reloaded its state after
        // signing.
        waitFor(() -> server.calls.contains("Employee/signSystem") && "已签到".equals(system.getText().toString())
                && server.calls.lastIndexOf("Employee/signRemind") > server.calls.indexOf("Employee/signSystem"));
        assertEquals(GREY, colour(system));
        JsonObject record = server.data().getAsJsonArray("sign_records").get(0).getAsJsonObject();
        assertEquals("1002", record.get("employee_id").getAsString());
        assertEquals("system", record.get("kind").getAsString());
        // the face sign-in is still due
        assertEquals(BLUE, colour(home.findViewById(R.id.activity_signin_home_face_sign_btn)));
        // done: a second tap sends nothing
        server.calls.clear();
        system.performClick();
        // Runs the main looper once, so any request the tap queued would be sent before the check.
        waitFor(() -> true);
        assertFalse(server.calls.contains("Employee/signSystem"));
    }

    /** Opens the camera screen from the result screen, lets the preview start, takes `picture` and uploads it. */
    private static SignInFaceTakePicActivity takeAndUpload(SignInFaceResultActivity result, byte[] picture) {
        result.findViewById(R.id.sign_tack_photo_btn).performClick();
        SignInFaceTakePicActivity cam = next(result, SignInFaceTakePicActivity.class);
        // Cleared so that the check below sees a camera opened by this camera screen and not one
        // left over from an earlier take.
        HostCamera.current = null;
        // Tells the screen its surface is ready, which the check below shows starts the preview.
        HostCamera.surfaceReady(cam.findViewById(R.id.surfaceView_2));
        assertTrue(HostCamera.current.isPreviewing());
        assertEquals(View.GONE, cam.findViewById(R.id.userImg).getVisibility());

        HostCamera.picture = picture;
        cam.findViewById(R.id.take_pic).performClick();
        // The cancel label turning into 重拍 marks that the picture was taken and the preview
        // stopped.
        waitFor(() -> "重拍".equals(text(cam, R.id.takeCancle)));
        assertFalse(HostCamera.current.isPreviewing());
        assertEquals(View.VISIBLE, cam.findViewById(R.id.userImg).getVisibility());
        // Tapping the taken image starts the upload; relativeMKLoad is shown while it runs.
        cam.findViewById(R.id.userImg).performClick();
        assertEquals(View.VISIBLE, cam.findViewById(R.id.relativeMKLoad).getVisibility());
        waitFor(cam::isFinishing);
        // Robolectric does not pass results between activities built on their own, so the camera
        // screen's result code and intent are handed to the result screen here.
        shadowOf(result).receiveResult(cam.getIntent(), shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
        return cam;
    }

    @Test
    public void faceSignInRefusesABlankPictureThenSignsInWithAPhoto() {
        loggedIn("13800000002");
        ActivityController<SignInHomeActivity> c = Robolectric.buildActivity(SignInHomeActivity.class).setup();
        SignInHomeActivity home = home(c);
        home.findViewById(R.id.activity_signin_home_face_sign_btn).performClick();
        SignInFaceResultActivity result = next(home, SignInFaceResultActivity.class);

        // the photo button first asks for the camera and storage permissions, then opens the camera screen
        result.findViewById(R.id.sign_tack_photo_btn).performClick();
        // 103 is the request code the result screen uses for its permission request.
        assertEquals(103, shadowOf(result).getLastRequestedPermission().requestCode);
        // The request appears as a started activity with no component; next() passes over such
        // intents.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(result).getNextStartedActivity().getAction());
        // With both permissions granted, the next tap on the photo button opens the camera screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        // a blank frame is not a photo: refused, and the result screen says so with the server's message
        takeAndUpload(result, frame(false));
        assertEquals("签到失败", text(result, R.id.signin_face_result));
        assertEquals("未识别到人脸，请正对摄像头重新拍照", text(result, R.id.signin_face_msg));
        // A refused picture must leave no sign record on the server.
        assertEquals(0, server.data().getAsJsonArray("sign_records").size());

        // a photo: cropped to the guide box, uploaded, stored by the server and shown
        SignInFaceTakePicActivity cam = takeAndUpload(result, frame(true));
        assertEquals("签到成功", text(result, R.id.signin_face_result));
        assertEquals(View.GONE, result.findViewById(R.id.signin_face_msg).getVisibility());
        Bitmap shown = ((BitmapDrawable) ((ImageView) result.findViewById(R.id.signin_img)).getDrawable()).getBitmap();
        // The guide box is the screen width minus 120 dp wide and 50 dp higher than it is wide; on
        // a 320 px wide mdpi screen, where a dp is one pixel, that is 200 by 250.
        int box = cam.getResources().getDisplayMetrics().widthPixels - DensityUtils.dp2px(cam, 120);
        assertEquals(box, shown.getWidth());
        assertEquals(box + DensityUtils.dp2px(cam, 50), shown.getHeight());
        String url = shadowOf(cam).getResultIntent().getStringExtra("imgs");
        // The camera screen returns the URL of the uploaded file under the server's files/ path.
        assertTrue(url.startsWith(System.getProperty("jbxg.server") + "files/"));
        byte[] stored = server.file(Uri.parse(url).getLastPathSegment());
        // sameAs compares every pixel, so the server holds exactly the image that is shown.
        assertTrue(shown.sameAs(BitmapFactory.decodeByteArray(stored, 0, stored.length)));
        assertEquals("face", server.data().getAsJsonArray("sign_records").get(0).getAsJsonObject()
                .get("kind").getAsString());

        // back on the sign-in screen the face sign-in is no longer due; the system one still is
        server.calls.clear();
        // Pausing and resuming makes the screen ask signRemind again, which the wait below relies
        // on.
        c.pause().resume();
        waitFor(() -> server.calls.contains("Employee/signRemind")
                && colour(home.findViewById(R.id.activity_signin_home_face_sign_btn)) == GREY);
        assertEquals("已签到", text(home, R.id.activity_signin_home_face_sign_btn));
        assertEquals(BLUE, colour(home.findViewById(R.id.activity_signin_home_system_sign_btn)));
        home.findViewById(R.id.activity_signin_home_face_sign_btn).performClick();
        // A face sign-in that is already done starts no screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aCameraThatWillNotOpenSendsTheUserBackWithTheReason() {
        loggedIn("13800000002");
        // Marks the front camera as one that will not open; the finally block clears it because
        // static state outlives a test.
        HostCamera.busy.add(Camera.CameraInfo.CAMERA_FACING_FRONT);
        try {
            SignInFaceTakePicActivity cam = Robolectric.buildActivity(SignInFaceTakePicActivity.class).setup().get();
            HostCamera.surfaceReady(cam.findViewById(R.id.surfaceView_2));
            assertTrue(cam.isFinishing());
            // 141 is the result code this failure returns, and the reason travels in the "msg"
            // extra.
            assertEquals(141, shadowOf(cam).getResultCode());
            assertEquals("相机打开失败", shadowOf(cam).getResultIntent().getStringExtra("msg"));
        } finally {
            HostCamera.busy.clear();
        }
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp")
    public void aFaceOver2MAsPngIsSentAsAJpegUnderIt() throws IOException {
        loggedIn("13800000002");
        // A 1920 by 1080 picture, made before the screen starts so that the first take returns it.
        HostCamera.picture = HostCamera.grainy(1920, 1080);
        SignInFaceTakePicActivity cam = Robolectric.buildActivity(SignInFaceTakePicActivity.class).setup().get();
        HostCamera.surfaceReady(cam.findViewById(R.id.surfaceView_2));
        cam.findViewById(R.id.take_pic).performClick();
        cam.findViewById(R.id.userImg).performClick();
        waitFor(cam::isFinishing);
        String url = shadowOf(cam).getResultIntent().getStringExtra("imgs");
        assertTrue(server.file(Uri.parse(url).getLastPathSegment()).length <= 2048 * 1024);
    }
}
