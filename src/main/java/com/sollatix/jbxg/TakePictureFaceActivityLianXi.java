/*
 * Opens a camera in portrait with its preview rotated 90 degrees, logs the supported picture and
 * preview sizes, and sizes the preview view to fit the screen. The screen's height-to-width ratio
 * selects "4:3" or "16:9". setSurfaceViewSize then sets the view height and picks the first
 * supported preview size whose width-to-height ratio formats as "1.33" or "1.78". The camera stays
 * open from onCreate until onDestroy releases it, and the preview-frame callback does nothing.
 */
package com.sollatix.jbxg;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Camera.PreviewCallback监视可预览call back
 */

public class TakePictureFaceActivityLianXi extends Activity implements Camera.PreviewCallback {

    /**
     * Opened in onCreate and used by parameters and setSurfaceViewSize; it is set to null after
     * release.
     */
    private Camera camera;

    //    屏幕的宽和高，图片的宽和高
    private int widthPxiels, heightPixels, pictureWidth, pictureHeight;
    //    预览区域的宽和高
    private int previewWidth, previewHeight;

    //    预览层
    private SurfaceView surfaceView;
    /**
     * Orders sizes by width, widest first.
     */
    private CameraSizeComparator sizeComparator = new CameraSizeComparator();
    /**
     * Comparing formatted text instead of raw floats lets 1920/1080 = 1.777… match "1.78" and
     * 640/480 = 1.333… match "1.33".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");//格式化返回的比例值，取小数点后两位，以便比较是否为1.33或1.78


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.take_pictureface_activity_lianxi);
        // 获取屏幕像素尺寸
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        widthPxiels = dm.widthPixels;
        heightPixels = dm.heightPixels;

        //打开前置摄像头
        camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
        //设置预览显示角度，如果不设置，会出现预览画面是原始角度旋转90度。例如人脸识别的预览界面
        camera.setDisplayOrientation(90);

        Log.i("previewSize", "widthPxiels=" + widthPxiels + " heightPixels=" + heightPixels);
        // These start as the screen size and change only when setSurfaceViewSize finds a preview
        // size with a matching ratio.
        previewWidth = widthPxiels;
        previewHeight = heightPixels;
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);

        // Only logs sizes; it changes no camera setting.
        parameters(camera);
        //根据屏幕比例设置surfaceView的尺寸
        setSurfaceViewSize(getSurfaceViewSize(heightPixels, widthPxiels));
    }

    /**
     * 获取照相机支持的预览尺寸和图片尺寸并打印
     *
     * @param camera
     */
    public void parameters(Camera camera) {
        List<Camera.Size> pictureSizes = camera.getParameters().getSupportedPictureSizes();//获取所有支持的图片尺寸
        List<Camera.Size> previewSizes = camera.getParameters().getSupportedPreviewSizes();//获取所有支持的预览尺寸
        //对所有的尺寸，由大到小排序
        Collections.sort(previewSizes, sizeComparator);
        Collections.sort(pictureSizes, sizeComparator);
        //打印所有的预览尺寸和图片尺寸
        for (Camera.Size size : previewSizes) {
            Log.i("previewSize-----", size.width + " x " + size.height);
            // Logs each ratio formatted the same way setSurfaceViewSize compares it.
            String width_height = String.valueOf(decimalFormat.format((float) size.width / size.height));
            Log.i("previewSize-----", width_height);
        }
        for (Camera.Size size : pictureSizes) {
            Log.i("PictureSize-----", size.width + " x " + size.height);
        }
        for (int i = 0; i < pictureSizes.size(); i++) {
            Camera.Size pictureSize1 = pictureSizes.get(i);
            Log.i("pictureSize", pictureSize1.width + " x " + pictureSize1.height);
            // Integer division, so a 4000 x 3000 size logs 1, not 1.33.
            Log.i("pictureSizeBi", (pictureSize1.width / pictureSize1.height) + "");
        }
        for (int i = 0; i < previewSizes.size(); i++) {
            Camera.Size previewSize1 = previewSizes.get(i);
            Log.i("previewSize", previewSize1.width + " x " + previewSize1.height);
        }
    }

    /**
     * 根据宽和高判断是16:9还是4:3
     *
     * @param previewSizeHeight
     * @param previewSizeWidth
     * @return
     */
    public String getSurfaceViewSize(int previewSizeHeight, int previewSizeWidth) {
        // The caller passes the screen height first. 1920 x 1080 gives 1.78, which is 0.45 away
        // from 1.33, so the result is "16:9"; 1280 x 960 gives 1.33, so the result is "4:3".
        String size = "4:3";
        if (equalRate(previewSizeHeight, previewSizeWidth, 1.33f)) {
            size = "4:3";
        } else {
            size = "16:9";
        }
        return size;
    }

    /**
     * 根据高和宽计算出比率
     *
     * @return
     */
    public boolean equalRate(int previewSizeHeight, int previewSizeWidth, float rate) {
        boolean is = false;
        float r = (float) (previewSizeHeight) / (float) (previewSizeWidth);
        // Any ratio within 0.2 of rate counts as equal; for 1.33 that is roughly 1.13 to 1.53.
        if (Math.abs(r - rate) <= 0.2) {
            is = true;
        }
        return is;
    }

    private void setSurfaceViewSize(String surfaceViewSize) {
        // One Parameters object collects the change and is sent back at the end; supported sizes
        // are read in the order the camera reports them.
        Camera.Parameters parameters = camera.getParameters();
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();

        List<Camera.Size> supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();
        // 获取宽度和高度
        if (surfaceViewSize.equals("16:9")) {
            // For 16:9 the view simply fills its parent's height.
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;

            for (Camera.Size size : supportedPreviewSizes) {//取第一个比例为1.78的预览尺寸
                String width_height = String.valueOf(decimalFormat.format((float) size.width / size.height));
                if (width_height.equals("1.78")) {
                    previewWidth = size.width;
                    previewHeight = size.height;
                    // If no size formats as 1.78, the camera keeps its current preview size.
                    parameters.setPreviewSize(size.width, size.height);
                    break;
                }
            }

        } else if (surfaceViewSize.equals("4:3")) {
            // The view height is the screen width times 4/3, for example 1080 gives 1440, so that
            // a 4:3 preview shown upright after the 90-degree rotation fits the view.
            params.height = widthPxiels * 4 / 3;

            for (Camera.Size size : supportedPreviewSizes) {//取第一个比例为1.33的预览尺寸
                String width_height = String.valueOf(decimalFormat.format((float) size.width / size.height));
                if (width_height.equals("1.33")) {
                    previewWidth = size.width;
                    previewHeight = size.height;
                    parameters.setPreviewSize(size.width, size.height);
                    break;
                }
            }

        }

        surfaceView.setLayoutParams(params);
        // The chosen preview size takes effect only when the Parameters object is passed back
        // here.
        camera.setParameters(parameters);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放摄像头，否则其他页面无法再打开
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Frames are not processed.
     */
    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {

    }

    /**
     * 按宽度由大到小排序
     */
    public class CameraSizeComparator implements Comparator<Camera.Size> {

        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            // Equal widths compare equal whatever their heights, so Collections.sort, which is
            // stable, keeps their input order.
            if (lhs.width == rhs.width) {
                return 0;
            } else if (lhs.width > rhs.width) {
                return -1;
            } else {
                return 1;
            }
        }
    }
}
