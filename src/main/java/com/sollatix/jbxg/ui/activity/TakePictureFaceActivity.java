/*
 * Runs a camera screen that captures a face photo, crops it to a box, uploads the crop with
 * identity fields from the launching intent, and reports the outcome to the caller through
 * setResult. onCreate reads the display metrics, lays out the square face box and registers a
 * surface callback. The camera is opened and previewed only once the surface exists, and it is
 * released when the surface or the activity goes away. A shutter tap leads to TakePictureCallback,
 * which rotates, scales and crops the frame into rectBitmap. A later confirm tap hands rectBitmap
 * to initData, whose network callbacks finish the activity, so a capture must come before confirm
 * and the surface must exist before any camera switch.
 */
package com.sollatix.jbxg.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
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
import com.sollatix.jbxg.bean.TakeHeadBean;
import com.sollatix.jbxg.tools.DensityUtils;
import com.sollatix.jbxg.tools.PubMethod;
import com.sollatix.jbxg.tools.StrUtils;
import com.sollatix.jbxg.widget.DrawImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TakePictureFaceActivity extends BaseActivity implements View.OnClickListener {

    private SurfaceView surfaceView;
    private ImageView preViewPic, takePic, imgviewQieHuabn;
    private SurfaceHolder myHolder;
    private Camera camera;
    private Bitmap bitmap, rectBitmap;
    private RelativeLayout relativeMKLoad, relBack;
    private TextView takeCancle, textName;
    private File tempFileFace;
    /**
     * Upload limit in kilobytes. initData divides the encoded byte count by 1024 with integer
     * division before comparing, so 2048 lets through up to 2048*1024+1023 bytes.
     */
    private int image_max_filesize = 2048;
    private String mobile,cert_number,idcard,company_id;
    /**
     * Display size in pixels, used for the requested preview size and for the face box width.
     */
    private int screenWidth, screenHeight;
    Camera.Size previewSize, pictrueSize;
    private boolean isPreview = false;
    private DrawImageView drawIV;
    private TextView userImg;
    /**
     * Side of the square face box in pixels. initView sets it, and after a capture it is reused as
     * the crop width and as the base of the crop height.
     */
    private int faceWidth;

    private int faceHeight;

    /**
     * Display size read in onCreate. The captured frame is scaled to exactly these dimensions
     * before cropping, so the crop offsets are in screen pixels.
     */
    private int heightPixels;
    private int widthPxiels;
    /**
     * Facing toggle for change(). A value of 1 makes the next call look for a front camera and 0 a
     * back camera, and each successful switch flips it.
     */
    private int cameraPosition = 0;

    /**
     * True while the front camera is open, which is how surfaceCreated starts. The imgviewQieHuabn
     * handler flips it on every switch.
     */
    private boolean takeFaceState = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The temp file name is fixed once per activity instance, so every upload from this screen
        // overwrites the same file in app-private storage.
        tempFileFace = new File(getFilesDir(), getPhotoFileName());
        setContentView(R.layout.activity_take_pic);
        relBack = (RelativeLayout) findViewById(R.id.relBack);
        //获取屏幕像素

        DisplayMetrics outMetrics = new DisplayMetrics();
        // These metrics feed the scaling in TakePictureCallback, while initView reads the same
        // display again into screenWidth and screenHeight.
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        widthPxiels = outMetrics.widthPixels;
        heightPixels = outMetrics.heightPixels;

        // initView must run before initListener, because initListener uses surfaceView, which
        // initView looks up.
        initView();
        initListener();
        // Identity fields passed unchanged into the JSON body that initData builds. A missing
        // extra stays null.
        mobile = getIntent().getStringExtra("mobile");
        cert_number = getIntent().getStringExtra("cert_number");
        idcard = getIntent().getStringExtra("idcard");
        company_id = getIntent().getStringExtra("company_id");
        setBtnMyBack();
        setTitleName("人脸识别");
    }

    @Override
    protected void initView() {
        drawIV = (DrawImageView) findViewById(R.id.drawIV);
        relativeMKLoad = (RelativeLayout) findViewById(R.id.relativeMKLoad);
        takeCancle = (TextView) findViewById(R.id.takeCancle);
        textName = (TextView) findViewById(R.id.textName);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView_2);
        takePic = (ImageView) findViewById(R.id.take_pic);
        preViewPic = (ImageView) findViewById(R.id.pic_pre_view);
        imgviewQieHuabn = (ImageView) findViewById(R.id.imgviewQieHuabn);
        imgviewQieHuabn.setOnClickListener(this);
        takePic.setOnClickListener(this);
        userImg = (TextView) findViewById(R.id.userImg);
        userImg.setOnClickListener(this);
        takeCancle.setOnClickListener(this);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        //获取屏幕宽高像素
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        //人脸识别框为正方形，左右各留60dp
        faceWidth = screenWidth - DensityUtils.dp2px(
                this, 60 * 2);
        faceHeight = faceWidth;
        //绘制屏幕中心人脸识别框
        Rect centerScreenRect = createCenterScreenRect(
                faceWidth, faceHeight);
        drawIV.setCenterRect(centerScreenRect);

    }

    /**
     * Gives the back control an explicit outcome: result code 152 with null bitmap and
     * interface_id_photo extras, then finish.
     */
    public void setBtnMyBack() {
        if (relBack == null) {
            relBack = (RelativeLayout) findViewById(R.id.relBack);
        }
        relBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("bitmap", null);
                bundle.putString("interface_id_photo", null);
                intent.putExtras(bundle);
                setResult(152, intent);
                TakePictureFaceActivity.this.finish();
            }
        });
    }

    private void initListener() {
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // The fixed 176 by 155 buffer size and the push-buffer type are set before the callback is
        // added, so both apply to the surface the camera previews into.
        surfaceHolder.setFixedSize(176, 155);
        surfaceHolder.setKeepScreenOn(true);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Opening the camera waits for this callback. Until surfaceCreated runs, camera is null
        // and a shutter tap does nothing.
        surfaceHolder.addCallback(new TakePictureSurfaceCallback());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.take_pic://拍照。
                // The null check skips taps made before the surface is created or after it is
                // destroyed.
                if (camera != null) {
                    camera.takePicture(null, null, new TakePictureCallback());
                }
                break;
            case R.id.imgviewQieHuabn:
                // Releases the current camera and opens the other one. The old camera has to be
                // stopped and released first, since Camera.open fails while another client holds
                // the device. When takeFaceState is true the front camera is open, so this branch
                // moves to the back one.
                if (takeFaceState) {
                    takeFaceState = false;
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                    camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setJpegQuality(100);
                    parameters.setPreviewSize(screenWidth, screenHeight);
                    parameters.setPreviewFrameRate(5);
                    parameters.setFocusMode("continuous-video");
                    camera.cancelAutoFocus();
                    // Portrait orientation is set again because the setting belongs to the old
                    // Camera object, and a newly opened one starts without it.
                    camera.setDisplayOrientation(90);
                    try {
                        // myHolder is set in surfaceCreated, so switching depends on the surface
                        // already existing.
                        camera.setPreviewDisplay(myHolder);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    camera.startPreview();
                } else {
                    takeFaceState = true;
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                    camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setJpegQuality(100);
                    parameters.setPreviewSize(screenWidth, screenHeight);
                    parameters.setPreviewFrameRate(5);
                    parameters.setFocusMode("continuous-video");
                    camera.cancelAutoFocus();
                    camera.setDisplayOrientation(90);
                    try {
                        camera.setPreviewDisplay(myHolder);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    camera.startPreview();
                }
                break;
            case R.id.userImg:
                // rectBitmap is set only by TakePictureCallback, so confirm is refused until at
                // least one shot has been taken.
                if (rectBitmap == null) {
                    builder.show("请先拍照", StrUtils.toast5Time);
                    return;
                }
                if (!NetIsOK(this)) {
                    builder.show(StrUtils.netIsUnAvalible, StrUtils.toast5Time);
                    return;
                }
                // The loading layer is shown here, before initData starts the upload.
                relativeMKLoad.setVisibility(View.VISIBLE);
                initData(rectBitmap);
                break;
            case R.id.takeCancle:
                // After a capture this label holds the retake text set in TakePictureCallback. In
                // that case the tap restores the shooting controls and restarts the preview;
                // otherwise it closes the screen.
                if (takeCancle.getText().equals("重拍")) {
                    userImg.setVisibility(View.GONE);
                    imgviewQieHuabn.setVisibility(View.VISIBLE);
                    takePic.setVisibility(View.VISIBLE);
                    textName.setVisibility(View.VISIBLE);
                    camera.stopPreview();
                    camera.startPreview();
                    isPreview = true;
                } else {
                    finish();
                }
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
        // Releasing here covers the case where surfaceDestroyed has not already done it. The null
        // check prevents a second release.
        if (camera != null) {
            camera.release();
            camera = null;
        }
        this.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause ends the activity, so this screen is never resumed. The caller gets whatever
        // result was set, or the default when none was.
        this.finish();
    }

    /**
     * Turns the JPEG bytes from takePicture into the crop that is stored and later uploaded, then
     * switches the controls to the confirm or retake state.
     */
    private final class TakePictureCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (data != null) {
                // Decoding runs only when data arrived. stopPreview ends the live preview while
                // the user chooses between confirm and retake.
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                camera.stopPreview();
                isPreview = false;
            }

            //将图片显示到ImageView中
            bitmap = rotateBitmapByDegree(bitmap, -90);
            // The frame is turned by -90 degrees, so a 1600 by 1200 capture becomes 1200 by 1600.
            // The zero-degree matrix copy leaves the pixels as they are, and the scale stretches
            // the frame to the full display size so that crop coordinates line up with screen
            // pixels.
            Matrix matrix = new Matrix();
            matrix.postRotate(0);
            Bitmap resizeBmp = Bitmap.createScaledBitmap(Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, false), widthPxiels, heightPixels, true);
            // Crop origin is 70 dp from the left and top of the scaled frame, and the crop is
            // faceWidth wide and faceHeight plus 50 dp tall. If dp2px scales by 3 and the box is
            // 720 pixels, that gives a 720 by 870 crop starting at (210, 210).
            int faceX = DensityUtils.dp2px(TakePictureFaceActivity.this, 70);
            int faceY = DensityUtils.dp2px(TakePictureFaceActivity.this, 70);
            //截取下上面创建的人脸识别框内图片（下方获取会受到手机分辨率影响，请根据实际情况自行更改人脸识别相关数值）
            rectBitmap = Bitmap.createBitmap(resizeBmp, faceX, faceY,
                    faceWidth,
                    faceHeight + DensityUtils.dp2px(TakePictureFaceActivity.this, 50));
            // preViewPic stays hidden and the surface stays visible, so the crop is stored in
            // preViewPic without being shown.
            preViewPic.setVisibility(View.GONE);
            surfaceView.setVisibility(View.VISIBLE);
            preViewPic.setImageBitmap(rectBitmap);
            userImg.setVisibility(View.VISIBLE);
            imgviewQieHuabn.setVisibility(View.GONE);
            takePic.setVisibility(View.GONE);
            textName.setVisibility(View.GONE);
            // This label is what the takeCancle handler checks to tell a retake from a close.
            takeCancle.setText("重拍");
        }
    }

    /**
     * Ties the camera's lifetime to the preview surface: it is opened and started when the surface
     * appears and released when the surface goes.
     */
    private final class TakePictureSurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // The holder is kept for the camera switches in onClick and change().
            myHolder = surfaceHolder;
            try {
                if (camera == null) {
                    Camera.getNumberOfCameras();
                    camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                }
                Camera.Parameters parameters = camera.getParameters();
                parameters.setPreviewSize(screenWidth, screenHeight);
                parameters.setFocusMode("continuous-video");
                camera.setDisplayOrientation(90);
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
                // 相机打不开（被占用或没有权限）：返回并说明原因
                Intent intent = new Intent();
                intent.putExtra("msg", "相机打开失败");
                setResult(141, intent);
                finish();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            // Releasing on surface loss frees the device, and a later surfaceCreated opens it
            // again.
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * Writes the bitmap as PNG (as JPEG when the PNG is over the limit) to tempFileFace, then posts
     * it with the identity fields. The caller has already shown the loading layer, and every
     * callback path hides it.
     */
    private void initData(Bitmap faceBitmap) {

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 has no effect on PNG output. This first encoding is what gets sent
            // whenever it is within the limit.
            faceBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            if (baos.toByteArray().length / 1024 > image_max_filesize) {//判断如果图片大于image_max_filesize
                // Worked example: a 3000 KB PNG enters the loop, and each pass re-encodes it as
                // JPEG at 98, 96, 94 and so on, until the byte count divided by 1024 is at most
                // 2048.
                int options = 100;
                try {
                    while (baos.toByteArray().length / 1024 > image_max_filesize) {    //循环判断如果压缩后图片是否大于image_max_filesize,大于继续压缩
                        baos.reset();//重置baos即清空baos
                        options -= 2;//每次都减少2
                        faceBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中（PNG不理会质量，故用JPEG）
                    }
                    FileOutputStream fos = new FileOutputStream(tempFileFace);
                    fos.write(baos.toByteArray());
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                }
            }
            // The file sent is the encoding above: the PNG, or the JPEG that fits the limit.
            FileOutputStream fos = null;
            try {
                // The streams are closed in finally whatever happens. Closing baos is harmless,
                // since ByteArrayOutputStream.close has no effect.
                fos = new FileOutputStream(tempFileFace);
                fos.write(baos.toByteArray());
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                try {
                    baos.close();
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The four identity fields form one JSON object whose text is used twice, so both body
            // values below come from the same string.
            Map<String, Object> parameterMap = new HashMap<>();
            parameterMap.put("mobile", mobile);
            parameterMap.put("cert_number", cert_number);
            parameterMap.put("idcard", idcard);
            parameterMap.put("company_id", company_id);
            JSONObject json = new JSONObject(parameterMap);
            RequestParams params = new RequestParams(StrUtils.StrUrl + "employee/facevalidate");
            // one carries the Base64 form of the JSON text's bytes in the default charset, and two
            // carries PubMethod.getMD5 of the same text.
            params.addBodyParameter("one", Base64Encoder.encode(json.toString().getBytes()));
            params.addBodyParameter("two", PubMethod.getMD5(json.toString()));
            // The image part is the temp file written above, so that write has to complete before
            // this post.
            params.addBodyParameter("image", tempFileFace.getAbsoluteFile());

            x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.i("ressssr----", result);
                    relativeMKLoad.setVisibility(View.GONE);
                    // An empty or literal null body hides the loader and returns without setting a
                    // result or finishing, which leaves the user on the screen.
                    if (result == null || result.equals("null") || result.equals("")) return;
                    // The reply is wrapped: BaseBean's one field holds Base64 text that decodes to
                    // the TakeHeadBean JSON.
                    BaseBean bb = gson.fromJson(result, BaseBean.class);
                    Log.i("ressssr----", Base64Decoder.decode(bb.getOne()));

                    TakeHeadBean tbb = gson.fromJson(Base64Decoder.decode(bb.getOne()), TakeHeadBean.class);
                    // There are three outcomes, all with result code 141. A verified face returns
                    // the server photo, the local file path and the employee status. A reply that
                    // is not verified but still has a photo returns that photo with a null bitmap.
                    // Anything else returns the server message instead.
                    if (tbb.getResult() == 200 && tbb.getInfo() != null && tbb.getInfo().is_real()) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("imgs", tbb.getInfo().getPhoto());
                        bundle.putString("bitmap", tempFileFace.getAbsolutePath());
                        // The status is turned into text by string concatenation, so a value of 1
                        // arrives as "1".
                        bundle.putString("emplyStatus",tbb.getEmployee_status()+"");
                        intent.putExtras(bundle);
                        TakePictureFaceActivity.this.setResult(141, intent);
                        TakePictureFaceActivity.this.finish();
                    } else if (tbb.getInfo() != null&&tbb.getInfo().getPhoto()!=null) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("bitmap", null);
                        bundle.putString("imgs", tbb.getInfo().getPhoto());
                        bundle.putString("emplyStatus",tbb.getEmployee_status()+"");
                        intent.putExtras(bundle);
                        TakePictureFaceActivity.this.setResult(141, intent);
                        TakePictureFaceActivity.this.finish();
                    }else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("bitmap", null);
                        bundle.putString("imgs", null);
                        bundle.putString("msg",tbb.getMsg());
                        bundle.putString("emplyStatus",tbb.getEmployee_status()+"");
                        intent.putExtras(bundle);
                        TakePictureFaceActivity.this.setResult(141, intent);
                        TakePictureFaceActivity.this.finish();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Transport failures return code 141 with only a null bitmap extra and no msg.
                    Log.i("ressssr----", ex.toString());
                    relativeMKLoad.setVisibility(View.GONE);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("bitmap", null);
                    intent.putExtras(bundle);
                    TakePictureFaceActivity.this.setResult(141, intent);
                    TakePictureFaceActivity.this.finish();
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                    // Cancellation is reported to the caller the same way as an error.
                    relativeMKLoad.setVisibility(View.GONE);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("bitmap", null);
                    intent.putExtras(bundle);
                    TakePictureFaceActivity.this.setResult(141, intent);
                    TakePictureFaceActivity.this.finish();
                }

                @Override
                public void onFinished() {
                    relativeMKLoad.setVisibility(View.GONE);
                }
            });
        } catch (Throwable tr) {
            // Rethrows anything unchanged, so errors from encoding or from building the request
            // reach the click handler that called initData.
            throw tr;
        }

    }

    /**
     * 使用当前系统时间作为上传图片的名称
     *
     * @return 存储的名称
     */
    private String getPhotoFileName() {
        // The name has one-second resolution, so two activities created within the same second get
        // the same name and share one file.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // The pattern yields digits for the date and the time joined by an underscore, followed by
        // the extension.
        return dateFormat.format(date) + ".png";
    }

    /**
     * 对bitmap进行旋转处理
     *
     * @param b
     * @param degrees
     * @return 旋转结束的bitmap
     */
    public static Bitmap rotateBitmapByDegree(Bitmap b, int degrees) {
        // The rotation is built on a fresh matrix, and createBitmap applies it with filtering
        // turned on.
        Matrix m = new Matrix();
        m.postRotate(degrees);

        try {
            Bitmap rotatedBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
                    b.getHeight(), m, true);

            if (rotatedBitmap != null) {
                // The source is recycled only when createBitmap returned a new object, so the
                // bitmap returned is never one that was recycled here.
                if (rotatedBitmap != b) {
                    b.recycle();
                }
                b = rotatedBitmap;
            }
        } catch (OutOfMemoryError e) {

        }
        // On OutOfMemoryError the unrotated input comes back, so the caller always receives a
        // usable bitmap.
        return b;
    }

    private Rect createCenterScreenRect(int width, int height) {
        // The left edge at 60 dp matches the 60 dp margins subtracted in initView, and the top
        // edge is at 100 dp. With 3 pixels per dp and a 720-pixel box the result is Rect(180, 300,
        // 900, 1020).
        int x = DensityUtils.dp2px(this, 60);
        int y = DensityUtils.dp2px(this, 100);
        // The edges are also stored in static StrUtils fields, which outlive this activity
        // instance.
        StrUtils.faceX = x;
        StrUtils.faceX0 = x + width;
        StrUtils.faceY = y;
        StrUtils.faceY0 = y + height;
        return new Rect(x, y, x + width, y + height);
    }

    /**
     * Scans camera ids in order and switches to the first one facing the opposite way, as chosen
     * by cameraPosition. If no such camera exists, nothing changes and cameraPosition stays as it
     * was.
     */
    public void  change(){
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraCount; i++) {   // 得到摄像头的个数
            Camera.getCameraInfo(i, cameraInfo); // 得到每一个摄像头的信息

            if(cameraPosition == 1) {
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) { //变更为前置
                    camera.stopPreview();//停掉原来摄像头的预览
                    camera.release();//释放资源
                    camera = null;//取消原来摄像头
                    camera = Camera.open(i);//打开当前选中的摄像头
                    try {
                        camera.setPreviewDisplay(myHolder);//通过surfaceview显示取景画面
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    camera.startPreview();//开始预览
                    // cameraPosition flips only after a switch succeeds, and break stops the scan
                    // at the first match.
                    cameraPosition = 0;
                    break;
                }
            }else{
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) { //变更为后置
                    camera.stopPreview();//停掉原来摄像头的预览
                    camera.release();//释放资源
                    camera = null;//取消原来摄像头
                    camera = Camera.open(i);//打开当前选中的摄像头
                    try {
                        camera.setPreviewDisplay(myHolder);//通过surfaceview显示取景画面
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    camera.startPreview();//开始预览
                    cameraPosition = 1;
                    break;
                }
            }
        }
    }

}
