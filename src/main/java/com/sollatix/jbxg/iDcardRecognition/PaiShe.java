/*
 * Runs a portrait camera screen for photographing an ID card. onCreate sizes the SurfaceView from
 * the screen's aspect ratio. The surface callback then opens camera 0, starts the preview and
 * places a card-shaped frame on the mask view. Tapping takePic captures a JPEG, and its callback
 * rotates the image upright into bMapRotate and shows it. Tapping userImg then writes that bitmap
 * to a timestamped file, shrinking it first if it is over 2 MB, and shows the decoded file. The
 * frame's edges are published through StrUtils static fields that the mask view reads when
 * drawing, so createCenterScreenRect must run before the corner marks land in the right place.
 */
package com.sollatix.jbxg.iDcardRecognition;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollatix.jbxg.R;
import com.sollatix.jbxg.base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PaiShe extends BaseActivity implements View.OnClickListener {
    private Camera camera;
    private Camera.Parameters parameters;
    private SurfaceView surfaceView;
    private int screenWidth, screenHeight;
    private TextView userImg;
    private PaiSheMaskView maskView = null;//自定义遮罩层
    /**
     * Given a timestamp name when the activity object is built; doTakePicture replaces it for each
     * shot, and saveCropPic writes to whichever file it holds last.
     */
    private File tempFileFace = new File(Environment
            .getExternalStorageDirectory(), getPhotoFileName());//创建个图片文件
    /**
     * Only idCardY is initialized here; the width and height are set in onCreate, and idCardY is
     * written by createCenterScreenRect.
     */
    private int idCardWidth, idCardHeight, idCardY = 0;//定义矩形区域的宽高
    private ImageView imgView, takePic;
    /**
     * Holds the last rotated capture and stays null until the first picture callback runs;
     * saveCropPic reads it.
     */
    Bitmap bMapRotate;
    private TextView textName;
    private RelativeLayout RelativeImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.paishe);

        userImg = findViewById(R.id.userImg);
        imgView = findViewById(R.id.imgView);
        RelativeImg = findViewById(R.id.RelativeImg);
        textName = findViewById(R.id.textNamess);
        surfaceView = findViewById(R.id.surfaceView);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);//获取高度信息
        screenWidth = dm.widthPixels;    //宽度
        screenHeight = dm.heightPixels;    //高度
        maskView = findViewById(R.id.view_mask);
        //设置矩形拍照的尺寸
        idCardWidth = screenWidth - DensityUtils.dp2px(this, 30);
        // Height keeps a 1.6 width-to-height ratio and truncates: 990 / 1.6 = 618.75 gives 618.
        idCardHeight = (int) (idCardWidth / 1.6);
        // 根据预览区宽高来决定SurfaceView的大小
        setSurfaceViewSize(getSurfaceViewSize(screenHeight, screenWidth));
        takePic = findViewById(R.id.takePic);
        takePic.setOnClickListener(this);
        userImg.setOnClickListener(this);//拍完照后返回
    }

    /**
     * 以surfaceView的宽和高来计算预览view的大小
     *
     * @param previewWidth  预览宽
     * @param previewHeight 预览高
     * @return 返回预览view的尺寸
     */
    public String getSurfaceViewSize(int previewWidth,
                                     int previewHeight) {
        // With height 1920 and width 1080 the ratio is 1.78, which is 0.45 away from 1.33, so the
        // result is 16:9; 1280 by 960 gives 1.33 and 4:3. Any ratio outside the tolerance falls to
        // 16:9.
        if (equalRate(previewWidth, previewHeight, 1.33f)) {//1.33=4:3
            return "4:3";
        } else {
            return "16:9";
        }
    }

    /**
     * 判断宽高比是否接近ratio
     */
    public boolean equalRate(int width, int height, float ratio) {
        // Float division avoids integer truncation; a zero height gives infinity or NaN, and both
        // fail the tolerance test, returning false.
        float r = (float) width / (float) height;
        float difference = Math.abs(r - ratio);
        if (difference <= 0.2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置surfaceView的size
     */
    private void setSurfaceViewSize(String surfaceViewSize) {
        // SurfaceView控件太大，导致预览界面太大，此处对SurfaceView控件的尺寸进行修改，使其宽高比一定，避免预览界面拉伸
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        // Any other string leaves the height untouched but still registers the surface callback.
        if (surfaceViewSize.equals("16:9")) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (surfaceViewSize.equals("4:3")) {
            // For a 1080 px wide screen this gives 1440 px, a 3:4 portrait area matching a 4:3
            // sensor turned upright.
            params.height = screenWidth * 4 / 3;
        }
        surfaceView.setLayoutParams(params);
        // The camera is only opened once this surface exists, so the preview and the frame are set
        // up from the callback rather than from onCreate.
        surfaceView.getHolder()
                .addCallback(new SurfaceHolder.Callback() {

                    @Override
                    public void surfaceChanged(SurfaceHolder holder,
                                               int format, int width, int height) {

                    }

                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                        // 打开cameraID为0的摄像头
                        camera = Camera.open(0);
                        // Turns the preview so a landscape sensor shows upright in portrait;
                        // captured JPEG data is not affected, which is why onPictureTaken rotates
                        // the bitmap itself.
                        camera.setDisplayOrientation(90);
                        parameters = camera.getParameters();
                        //查看camera支持的对焦参数
                        if (parameters.getSupportedFocusModes()
                                .contains(
                                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                            parameters
                                    .setFocusMode(
                                            Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                        }
                        // 把camera内部参数管理类设置到camera里面去
                        camera.setParameters(parameters);
                        // If attaching the holder fails, the error is only printed and
                        // startPreview still runs.
                        try {
                            camera.setPreviewDisplay(holder);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        camera.startPreview();
                        // 设置拍照框的位置和尺寸
                        initIdCardRect();
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        // The user left: the camera is freed, and surfaceCreated opens it again on return.
                        if (camera != null) {
                            camera.release();
                            camera = null;
                        }
                    }
                });
    }

    /**
     * 设置矩形拍照框的位置和尺寸
     */
    private void initIdCardRect() {
        // The frame is skipped if the layout has no mask view.
        if (maskView != null) {
            Log.i("size----", "矩形拍照尺寸:idCardWidth = " + idCardWidth
                    + " idCardHeight = " + idCardHeight);
            Rect rect = createCenterScreenRect(idCardWidth, idCardHeight);
            maskView.setCenterRect(rect);
        }
    }

    /**
     * 创建一个身份证尺寸的居中的矩形区域
     *
     * @param idCardWidth  宽度 单位：px
     * @param idCardHeight 高度 单位：px
     * @return 矩形区域
     */
    private Rect createCenterScreenRect(int idCardWidth, int idCardHeight) {
        // The left edge sits 15 dp in, half of the 30 dp taken off the width in onCreate, so the
        // frame is centred horizontally.
        int x = DensityUtils.dp2px(this, 15);//横向15dp
        // Centres the frame in the screen height less 180 dp; e.g. 1920 px high with 180 dp as 540
        // px gives 690 - 309 = 381, so the rect is (45, 381, 1035, 999).
        int y = (screenHeight - DensityUtils.dp2px(this, 180)) / 2
                - idCardHeight / 2;//（整个屏幕高度-180dp）/2-身份证高度/2
        idCardY = y;
        int x0 = idCardWidth + x;
        int y0 = idCardHeight + y;
        // Published statically because PaiSheMaskView draws its corner marks from these four
        // values, not from the Rect it receives.
        StrUtils.x = x;
        StrUtils.x0 = x0;
        StrUtils.y = y;
        StrUtils.y0 = y0;
        return new Rect(x, y, x0, y0);
    }

    /**
     * 定义监听
     */
    @Override
    public void onClick(View v) {
        // The two buttons work in order: takePic captures and hides itself and the hint, then
        // userImg saves bMapRotate.
        switch (v.getId()) {
            case R.id.takePic:
                doTakePicture();
                takePic.setVisibility(View.GONE);
                textName.setVisibility(View.GONE);
                break;
            case R.id.userImg:
                saveCropPic(bMapRotate);
                break;
        }
    }

    /**
     * 拍摄图片
     */
    public void doTakePicture() {
        // Names have one-second resolution, so two shots in the same second share a file.
        tempFileFace = new File(Environment
                .getExternalStorageDirectory(), getPhotoFileName());
        // The raw callback is null, so only the compressed image reaches callback.
        camera.takePicture(mShutterCallback, null, callback);
    }

    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());//系统当前时间
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");//模板
        return dateFormat.format(date) + ".png";//给相片赋名
    }

    /**
     * 快门回调
     */
    Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {

        @Override
        public void onShutter() {
        }
    };

    Camera.PictureCallback callback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Nothing in this class starts the preview again except surfaceCreated, so the capture
            // stays on screen.
            camera.setPreviewCallback(null);//预览回调
            camera.stopPreview();//停止预览
            //根据图片数据生成原图
            // data图片数据
            //图片数据跟偏移量
            Bitmap bMap = BitmapFactory.decodeByteArray(data, 0, data.length);
            Matrix matrix = new Matrix();
            matrix.reset();// 重置矩阵
            //rotate()旋转图片，可以调整角度
            matrix.postRotate(90);//旋转90度
            // widthSale and heightSale are rounded to five places and only logged; e.g. 990 / 1080
            // gives 0.91667.
            BigDecimal wBD = new BigDecimal(idCardWidth / (float) screenWidth);
            double widthSale = wBD.setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue();//计算百分比小数点后五位
            BigDecimal hBD = new BigDecimal(idCardHeight / (float) screenHeight);
            double heightSale = hBD.setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue();//计算百分比小数点后五位
            Log.i("paisheImg---", "screenWidth=" + screenWidth + "screenHeight=" + screenHeight); //显示屏：宽度 显示屏：高度
            Log.i("paisheImg---", "bMap.getWidth=" + bMap.getWidth() + " bMap.getHeight=" + bMap.getHeight());//原图：宽度 原图：高度
            Log.i("paisheImg---", "idCardWidth=" + idCardWidth + "idCardHeight=" + idCardHeight);//矩形框：宽度 矩形框：高度
            Log.i("paisheImg---", "widthSale=" + widthSale + "heightSale=" + heightSale);//百分比：宽度 百分比：高度
            //创建指定宽高的位图  绘制顺时针旋转图片
            bMapRotate = Bitmap.createBitmap(bMap, 0, 0,
                    bMap.getWidth(),
                    bMap.getHeight(), matrix, false);
            // 设置图片控件的Bitmap
            imgView.setVisibility(View.VISIBLE);
            RelativeImg.setVisibility(View.VISIBLE);
            //显示图片
            imgView.setImageBitmap(bMapRotate);
        }
    };

    /**
     * 保存身份证图片
     *
     * @param bitmap 要保存的图片
     */
    private void saveCropPic(Bitmap bitmap) {
        // 压缩图片
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG ignores the quality value, so this first encoding is lossless and its size decides
        // whether to shrink.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        Log.i("imgSize----", baos.toByteArray().length / 1024 + "");
        int quality = 100;
        // Integer division by 1024 makes this KB, so 2048 KB plus up to 1023 bytes still counts as
        // not over; such images are written as PNG below.
        if (baos.toByteArray().length / 1024 > 2048) {// 判断如果图片大于2M,进行压缩
            try {
                //重置baos即清空baos
                while (baos.toByteArray().length / 1024 > 2048) {
                    baos.reset();
                    // Each pass re-encodes from the full bitmap at 2 points lower quality, as a
                    // JPEG, since PNG ignores quality.
                    quality -= 2;
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality,
                            baos);
                }
                // The shrunk bytes are written here and again below, so the file ends with the
                // same content either way.
                FileOutputStream out = new FileOutputStream(tempFileFace);
                out.write(baos.toByteArray());
                out.flush();
                out.close();
            } catch (Exception e) {
            }
        }
        // 保存图片
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        FileOutputStream bos = null;//创建输出流
        try {
            // Overwrites tempFileFace with whatever baos holds, either the PNG or the last JPEG
            // pass.
            bos = new FileOutputStream(tempFileFace);
            bos.write(baos.toByteArray());
            bos.flush();
            Intent i = new Intent();
            Log.i("tag----", tempFileFace.getAbsoluteFile().toString() + "");
            // Decoding the saved file back shows the user exactly what was written.
            Bitmap bmpRx = BitmapFactory.decodeFile(tempFileFace
                    .getAbsoluteFile().toString());//获取拍摄的照片
            imgView.setImageBitmap(bmpRx);//显示拍摄的照片
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            try {
                bao.close();
                if (bos != null)
                    bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    protected void initView() {

    }
}
