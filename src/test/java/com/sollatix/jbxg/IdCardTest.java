/*
 * Drives the two ID-card camera activities under Robolectric, with HostCamera playing the device
 * camera. Each test sets HostCamera.picture, starts the activity, and fires surfaceReady on its
 * SurfaceView so the app's surface callbacks open the camera and start the preview. It then clicks
 * the shutter and confirm buttons and checks the shown bitmap, the stored file, the activity
 * result and the requests the test server recorded. The picture must be set before the shutter
 * click, because HostCamera.takePicture hands the JPEG callback whatever the static field holds at
 * that moment. Native graphics mode lets BitmapFactory decode to real pixel sizes.
 */
package com.sollatix.jbxg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollatix.jbxg.iDcardRecognition.PaiShe;
import com.sollatix.jbxg.ui.activity.TakePictureActivityIDCard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ID-card camera screens that nothing in the app opens, started with the extras their code reads. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostCamera.class)
public class IdCardTest extends StandIn {

    /** The system draws the screen. */
    private static void draw(Activity a) {
        // Renders the whole decor view into a throwaway bitmap of its own size, so each view's
        // draw code runs once, as when the system shows the screen.
        View root = a.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static Bitmap shown(Activity a, int id) {
        // The casts hold only while the ImageView shows a BitmapDrawable; any other drawable fails
        // the test with a ClassCastException.
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void paiSheShootsTheCardUprightAndSavesItWithoutTheNetwork() throws IOException {
        HostCamera.picture = HostCamera.photo();
        PaiShe shot = Robolectric.buildActivity(PaiShe.class).setup().get();
        // Without this the app's surface callbacks never run, so no camera is opened and the
        // shutter has nothing to call.
        HostCamera.surfaceReady(shot.findViewById(R.id.surfaceView));
        draw(shot);
        shot.findViewById(R.id.takePic).performClick();
        assertEquals(View.GONE, shot.findViewById(R.id.takePic).getVisibility());
        assertEquals(View.VISIBLE, shot.findViewById(R.id.RelativeImg).getVisibility());
        Bitmap photo = shown(shot, R.id.imgView);
        // The 320x240 landscape photo comes back 240 wide and 320 high: the screen turned it a
        // quarter turn to stand upright.
        assertEquals(240, photo.getWidth());
        assertEquals(320, photo.getHeight());

        shot.findViewById(R.id.userImg).performClick();
        // Exactly one PNG in the external storage root shows that the confirm tap saved the shot
        // once, and it is still upright.
        File[] saved = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, saved.length);
        Bitmap stored = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(240, stored.getWidth());
        assertEquals(320, stored.getHeight());
        // After the confirm tap the ImageView holds a different Bitmap object from the one shown
        // before.
        assertNotSame(photo, shown(shot, R.id.imgView));
        // No request reached the server: saving is local only.
        assertTrue(server.calls.isEmpty());
    }

    @Test
    public void theFaceIsCheckedAgainstTheStoredIdCardPhotoAndComesBack() throws IOException {
        HostCamera.picture = HostCamera.photo();
        String idcard = "110105199003071239";
        // putFile stores the photo on the server under that name and returns the value the screen
        // reads as its interface_id_face extra.
        String idFace = server.putFile("idcard_face_13900000021.png", HostCamera.photo());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakePictureActivityIDCard.class)
                .putExtra("interface_id_face", idFace).putExtra("idcard", idcard);
        TakePictureActivityIDCard check = Robolectric.buildActivity(TakePictureActivityIDCard.class, intent).setup().get();
        draw(check);
        HostCamera.surfaceReady(check.findViewById(R.id.surfaceView_2));
        check.findViewById(R.id.take_pic).performClick();
        // After the shot, the cancel button offers a retake instead of leaving.
        assertEquals("重拍", ((TextView) check.findViewById(R.id.takeCancle)).getText().toString());

        // no registration holds that ID card photo yet: refused, the screen stays for another try
        assertEquals("身份证信息不存在", tapForMessage(check, R.id.userImg));
        assertFalse(check.isFinishing());

        JsonObject reg = new JsonObject();
        reg.addProperty("mobile", "13900000021");
        reg.addProperty("employee_status", 40);
        reg.addProperty("idcard", idcard);
        reg.addProperty("idcard_face", idFace);
        // A registration tying together the mobile, the ID number and the stored face photo lets
        // the same confirm tap pass.
        server.data().getAsJsonArray("registrations").add(reg);
        check.findViewById(R.id.userImg).performClick();
        waitFor(check::isFinishing);
        // 141 is the result code the screen sets when the face check succeeds.
        assertEquals(141, shadowOf(check).getResultCode());
        Intent result = shadowOf(check).getResultIntent();
        // The result names the uploaded face by the ID number, and the local file named in the
        // bitmap extra holds the same bytes the server stored.
        assertEquals("files/face_" + idcard + ".png", result.getStringExtra("interface_id_photo"));
        assertArrayEquals(Files.readAllBytes(new File(result.getStringExtra("bitmap")).toPath()),
                server.file("face_" + idcard + ".png"));
    }

    @Test
    public void paiSheFreesTheCameraWhenLeftAndTakesItAgainOnReturn() {
        PaiShe shot = Robolectric.buildActivity(PaiShe.class).setup().get();
        View surface = shot.findViewById(R.id.surfaceView);
        HostCamera.surfaceReady(surface);
        HostCamera first = HostCamera.current;
        // Losing the surface releases the camera, so a second surfaceReady must open a fresh
        // Camera: current changes and the new one previews.
        HostCamera.surfaceGone(surface);
        assertTrue(first.isReleased());
        HostCamera.surfaceReady(surface);
        assertNotSame(first, HostCamera.current);
        assertTrue(HostCamera.current.isPreviewing());
    }

    @Test
    public void paiSheKeepsAPhotoOver2MAsPngUnderItAsAJpeg() throws IOException {
        // A 1920x1080 grain photo would take about 1920*1080*3 = 6,220,800 bytes as a PNG, well
        // over the 2048*1024 = 2,097,152 byte limit checked below. The screen must therefore keep
        // it in the smaller form, even though the file name still ends in .png.
        HostCamera.picture = HostCamera.grainy(1920, 1080);
        PaiShe shot = Robolectric.buildActivity(PaiShe.class).setup().get();
        HostCamera.surfaceReady(shot.findViewById(R.id.surfaceView));
        shot.findViewById(R.id.takePic).performClick();
        shot.findViewById(R.id.userImg).performClick();
        File[] saved = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() <= 2048 * 1024);
        // A width of 1080 shows this photo was turned upright as well.
        assertEquals(1080, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
    }

    @Test
    public void theFaceCheckCameraTakesTheScreensSettings() {
        // Started without extras: only the camera setup that follows the surface is checked.
        TakePictureActivityIDCard check = Robolectric.buildActivity(TakePictureActivityIDCard.class).setup().get();
        HostCamera.surfaceReady(check.findViewById(R.id.surfaceView_2));
        // HostCamera returns a copy of what the app last passed to setParameters, so these values
        // are the ones the screen applied.
        Camera.Parameters set = HostCamera.current.getParameters();
        assertEquals(80, set.getJpegQuality());
        assertEquals(1280, set.getPictureSize().width);
        assertEquals(960, set.getPictureSize().height);
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, set.getFocusMode());
    }
}
