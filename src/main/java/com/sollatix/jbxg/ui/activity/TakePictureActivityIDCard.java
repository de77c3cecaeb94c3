/*
 * Shows a live camera preview, takes a still, crops a fixed region of the screen out of it and
 * uploads that region as a JPEG with the caller's identifiers for face validation. The surface
 * callback opens the camera and starts the preview once the surface exists, and releases the
 * camera when the surface goes away. The picture callback builds rectBitmap and switches the
 * controls into a retake-or-submit state. Submitting writes the JPEG to tempFileFace and posts it.
 * An accepted reply ends the activity with result code 141, the file path and interface_id_photo.
 */
package com.sollatix.jbxg.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollatix.jbxg.R;
import com.sollatix.jbxg.base.BaseActivity;
import com.sollatix.jbxg.base64.Base64Decoder;
import com.sollatix.jbxg.base64.Base64Encoder;
import com.sollatix.jbxg.bean.BaseBean;
import com.sollatix.jbxg.bean.RLRegationBean;
import com.sollatix.jbxg.tools.DensityUtils;
import com.sollatix.jbxg.tools.PubMethod;
import com.sollatix.jbxg.tools.StrUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 人脸识别界面，拍照并上传进行人脸验证
 */
public class TakePictureActivityIDCard extends BaseActivity implements View.OnClickListener {

    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed or onDestroy, so it is null while no
     * surface exists.
     */
    private Camera camera;
    /**
     * Cleared when a picture arrives and set again on retake.
     */
    private boolean isPreview = false;
    private SurfaceHolder myHolder;

    // 图像
    private Bitmap bitmap;
    /**
     * The cropped capture from onPictureTaken; it stays null until the first capture, and
     * submitting is refused while it is null.
     */
    private Bitmap rectBitmap;
    private ImageView takePic, preViewPic;

    private TextView takeCancle, userImg;
    private SurfaceView surfaceView;
    /**
     * Named once from the construction time, so each upload by this instance overwrites the same
     * file, and its path is what the caller receives.
     */
    private File tempFileFace = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
    /**
     * Measured in KB, so the limit is 2048 KB.
     */
    private int image_max_filesize = 2 * 1024; // 压缩图片，最大2M
    private RelativeLayout relativeMKLoad;
    private String interface_id_face;
    private String idcard;
    private ImageView imgviewQieHuabn;
    private TextView textName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_pic);
        // the capture is scaled to the screen size, which only MainActivity kept; this screen may come before it
        StrUtils.widthPxiels = getResources().getDisplayMetrics().widthPixels;
        StrUtils.heightPixels = getResources().getDisplayMetrics().heightPixels;
        initView();
        initListener();
        // Both extras go unchanged into the JSON payload built in initData.
        interface_id_face = getIntent().getStringExtra("interface_id_face");
        idcard = getIntent().getStringExtra("idcard");
        Log.i("tagg---", interface_id_face + "----" + idcard);
        setBtnBack();
        setTitleName("人脸识别");
    }

    @Override
    protected void initView() {
        relativeMKLoad = findViewById(R.id.relativeMKLoad);
        takeCancle = findViewById(R.id.takeCancle);
        textName = findViewById(R.id.textName);
        surfaceView = findViewById(R.id.surfaceView_2);
        takePic = findViewById(R.id.take_pic);
        preViewPic = findViewById(R.id.pic_pre_view);
        imgviewQieHuabn = findViewById(R.id.imgviewQieHuabn);
        imgviewQieHuabn.setOnClickListener(this);
        takePic.setOnClickListener(this);
        userImg = findViewById(R.id.userImg);
        userImg.setOnClickListener(this);
        takeCancle.setOnClickListener(this);
    }

    private void initListener() {
        SurfaceHolder mSurfaceHolder = surfaceView.getHolder();
        // Fixes the surface buffer at 176x155 pixels whatever size the view has on screen.
        mSurfaceHolder.setFixedSize(176, 155); // 分辨率
        mSurfaceHolder.setKeepScreenOn(true); // 屏幕常亮
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); // 设置类型
        // surfaceHolder加入回调接口
        mSurfaceHolder.addCallback(new TakePictureSurfaceCallback());
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.takeCancle:
                // The button label doubles as state: after a capture it reads "重拍", so a tap
                // restores the capture controls and restarts the preview; otherwise the tap closes
                // the screen.
                if (takeCancle.getText().equals("重拍")) {
                    userImg.setVisibility(View.GONE);
                    imgviewQieHuabn.setVisibility(View.VISIBLE);
                    takePic.setVisibility(View.VISIBLE);
                    textName.setVisibility(View.VISIBLE);
                    // The label is not reset here, so any later tap on this button retakes again
                    // rather than finishing.
                    camera.stopPreview();
                    camera.startPreview();
                    isPreview = true;
                } else {
                    finish();
                }
                break;
            case R.id.take_pic:
                // Taps are ignored while no camera is open; only the JPEG callback is passed, with
                // no shutter or raw callback.
                if (camera != null) {
                    camera.takePicture(null, null, new TakePictureCallback());
                }
                break;
            case R.id.userImg:
                if (rectBitmap == null) {
                    builder.show("请先拍照", StrUtils.toast5Time);
                    return;
                }
                if (!NetIsOK(TakePictureActivityIDCard.this)) {
                    builder.show(StrUtils.netIsUnAvalible, StrUtils.toast5Time);
                    return;
                }
                // The loading overlay stays up until one of the request callbacks hides it.
                relativeMKLoad.setVisibility(View.VISIBLE);
                initData(rectBitmap);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera here in case surfaceDestroyed has not already done so.
        if (camera != null) {
            camera.release();
            camera = null;
        }
        finish();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends the activity, so returning to it means opening it again.
        finish();
    }

    private final class TakePictureSurfaceCallback implements SurfaceHolder.Callback {
        // 预览
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            myHolder = holder;
            try {
                if (camera == null) {
                    // The count is read but not used.
                    Camera.getNumberOfCameras();
                    // Camera id 0 is opened only when no camera is held; surfaceDestroyed releases
                    // it, so a recreated surface opens it again.
                    camera = Camera.open(0);
                }
                Camera.Parameters parameters = camera.getParameters();
                // These settings take effect only when setParameters runs after the preview has
                // started; a failure there lands in the catch below.
                parameters.setJpegQuality(80);
                parameters.setPictureSize(1280, 960);
                parameters.setPreviewFrameRate(5);
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO); // 连续对焦
                // This turns only the on-screen preview; the still comes back unrotated, which is
                // why onPictureTaken rotates it.
                camera.setDisplayOrientation(90);
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                // Applied once the preview runs, so a setting the camera refuses leaves the preview up.
                camera.setParameters(parameters);
            } catch (Exception e) {
                // On failure the stack trace is printed and the camera may stay open without a
                // preview.
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    private final class TakePictureCallback implements
            Camera.PictureCallback {
        // 拍照
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // With no data, bitmap keeps the previous capture (or null) and the preview is not
            // stopped.
            if (data != null) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                camera.stopPreview();
                isPreview = false;
            }
            // rotateBitmapByDegree recycles the decoded image when it makes a rotated copy, so
            // only the returned bitmap may be used.
            bitmap = rotateBitmapByDegree(bitmap, -90);
            // A zero rotation is an identity matrix; the resulting copy is then scaled to the full
            // screen size in pixels, so the screen-pixel crop below maps onto the image.
            Matrix matrix = new Matrix();
            matrix.postRotate(0);
            Bitmap scaledBitmap =
                    Bitmap.createScaledBitmap(
                            Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                    bitmap.getHeight(), matrix, false), StrUtils.widthPxiels, StrUtils.heightPixels, true);
            // The crop starts 70 dp from the left and 100 dp from the top, and its width is the
            // screen width minus 140 dp.
            int p_l = DensityUtils.dp2px(TakePictureActivityIDCard.this, 70);
            int p_t = DensityUtils.dp2px(TakePictureActivityIDCard.this, 100);
            int p_w =
                    StrUtils.widthPxiels - DensityUtils.dp2px(TakePictureActivityIDCard.this,140);
            // Because p_t is added here and subtracted in the crop, the crop height is just
            // dp2px(px2dp(width) - 140). If both helpers convert by a factor of 3, a 1080-pixel
            // width gives a 660x660 crop at (210, 300).
            int p_h =
                    DensityUtils.dp2px(TakePictureActivityIDCard.this,
                            DensityUtils.px2dp(TakePictureActivityIDCard.this, StrUtils.widthPxiels) - 140)
                            + DensityUtils.dp2px(TakePictureActivityIDCard.this, 100);
            rectBitmap = Bitmap.createBitmap(scaledBitmap, p_l, p_t, p_w, p_h - p_t);
            preViewPic.setVisibility(View.GONE);
            surfaceView.setVisibility(View.VISIBLE);
            preViewPic.setImageBitmap(rectBitmap);
            // Switches to the submit-or-retake state; the "重拍" label set below is what onClick
            // tests.
            userImg.setVisibility(View.VISIBLE);
            imgviewQieHuabn.setVisibility(View.GONE);
            takePic.setVisibility(View.GONE);
            textName.setVisibility(View.GONE);
            takeCancle.setText("重拍");
        }
    }

    private void initData(Bitmap rectBitmap) {
        ByteArrayOutputStream compressJPEG = new ByteArrayOutputStream(); // 转换为JPEG格式
        // The first encoding is at quality 100; it is re-encoded only if it is above the limit.
        rectBitmap.compress(Bitmap.CompressFormat.JPEG, 100, compressJPEG); // 压缩
        // Sizes are compared in whole KB against 2048, so up to 2,098,175 bytes still counts as
        // within the limit.
        if ((compressJPEG.toByteArray().length / 1024) > image_max_filesize) { // 如果大于2M的文件
            // Each pass lowers the quality by 2 and re-encodes until the size in KB is at most
            // 2048. For example, 2500 KB at 100 is retried at 98, then 96, and so on. Exceptions
            // here are swallowed.
            int quality = 100;
            try {
                while (true) {
                    if ((compressJPEG.toByteArray().length / 1024) > image_max_filesize) {
                        compressJPEG.reset();

                        quality -= 2;
                        rectBitmap.compress(Bitmap.CompressFormat.JPEG, quality, compressJPEG);

                    } else {
                        FileOutputStream fileOutputStream = new FileOutputStream(
                                tempFileFace);
                        fileOutputStream.write(compressJPEG.toByteArray());
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
        // The uploaded file is the JPEG above, shrunk to the limit when it was over it.
        FileOutputStream fileOutputStream = null;
        try {
            // Writes the buffer whether or not the loop ran, so the file holds the current bytes
            // even when no shrinking was needed.
            fileOutputStream = new FileOutputStream(tempFileFace);
            fileOutputStream.write(compressJPEG.toByteArray());
            fileOutputStream.flush();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                compressJPEG.close();
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The same JSON string is sent twice: Base64-encoded as "one" and as an MD5 digest in
        // "two", beside the image file.
        Map<String, String> map = new HashMap<>();
        map.put("interface_id_face", interface_id_face);
        map.put("idcard", idcard);
        JSONObject jsonObject = new JSONObject(map);
        RequestParams params = new RequestParams(StrUtils.StrUrl + "employee/facevalidate");
        params.addBodyParameter("one", Base64Encoder.encode(jsonObject.toString().getBytes()));
        params.addBodyParameter("two", PubMethod.getMD5(jsonObject.toString()));
        params.addBodyParameter("image", tempFileFace.getAbsoluteFile());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                relativeMKLoad.setVisibility(View.GONE);
                Log.i("tagdddd--", s + "sss");
                // An empty or "null" body only hides the overlay; no message is shown.
                if (s != null && !s.equals("null") && !s.equals(""))
                {
                    // The reply's "one" field is Base64-decoded into the JSON that carries the
                    // validation result.
                    BaseBean parseObject = gson.fromJson(s, BaseBean.class);
                    Log.i("tagdddd--", Base64Decoder.decode(parseObject.getOne()) + "sss");
                    RLRegationBean jb = gson.fromJson(Base64Decoder.decode(parseObject.getOne()), RLRegationBean.class);
                    // Accepted only when result is 200 and info is present with an
                    // interface_id_photo and is_real true; anything else shows the server's msg.
                    if (jb.getResult() == 200
                            && jb.getInfo() != null
                            && jb.getInfo().getInterface_id_photo() != null
                            && jb.getInfo().is_real())
                    {
                        Log.i("tagdddd--", "pk");
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("bitmap", tempFileFace.getAbsolutePath());
                        bundle.putString("interface_id_photo", jb.getInfo().getInterface_id_photo());
                        intent.putExtras(bundle);
                        // Result code 141 carries the saved JPEG's path and the returned
                        // interface_id_photo.
                        setResult(141, intent);
                        finish();
                    } else {
                        builder.show(jb.getMsg(), StrUtils.toast3Time);
                    }
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                relativeMKLoad.setVisibility(View.GONE);
                // Errors and cancellations show the same failure message; onFinished hides the
                // overlay as well.
                builder.show("识别失败", StrUtils.toast3Time);
            }

            @Override
            public void onCancelled(CancelledException e) {
                relativeMKLoad.setVisibility(View.GONE);
                builder.show("识别失败", StrUtils.toast3Time);
            }

            @Override
            public void onFinished() {
                relativeMKLoad.setVisibility(View.GONE);
            }
        });
    }

    // 使用系统当前日期加以调整作为照片的名称
    private String getPhotoFileName() {
        // Second resolution in the default time zone, so two instances created within the same
        // second share a file name.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * 图片旋转
     *
     * @param bm 原图
     * @param orientationDegree 旋转角度
     * @return 旋转后的图片，内存不足时返回原图
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int orientationDegree) {

        // A positive angle turns clockwise on screen, so the -90 used for captures turns the image
        // counterclockwise and swaps its width and height.
        Matrix m = new Matrix();
        m.postRotate(orientationDegree);
        Bitmap bm1 = null;
        try {
            // An OutOfMemoryError leaves bm1 null, and the original is then returned unrotated.
            bm1 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        } catch (OutOfMemoryError ex) {
        }
        if (bm1 == null) {
            bm1 = bm;
        }
        // createBitmap can return the source itself, so bm is recycled only when a separate bitmap
        // was produced; callers must use only the returned bitmap afterwards.
        if (bm != bm1) {
            bm.recycle();
        }
        return bm1;
    }
}
