/*
 * Ties one android.hardware.Camera to the life of this view's surface. surfaceCreated opens the
 * camera, surfaceChanged configures it and starts the preview, and surfaceDestroyed releases it.
 * mCamera is null whenever no camera is held, and in that case setAutoFocus and takePicture do
 * nothing. The hosting page is told of touches through IAutoFocus and decides each shot through
 * takePicture.
 */
package com.sollatix.jbxg.psNew;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 身份证拍照的相机预览。
 * 触摸预览时回调 IAutoFocus.autoFocus()，由页面决定是否调用 setAutoFocus() 对焦；
 * takePicture(path, true) 拍照并把 JPEG 写到 path；takePicture(path, false) 取消这张，重新预览。
 */
public class ClipCamera extends SurfaceView implements SurfaceHolder.Callback {

    public interface IAutoFocus {
        void autoFocus();
    }

    private static final String TAG = "ClipCamera";

    /**
     * Set only in surfaceCreated and cleared in releaseCamera; every other method checks it for
     * null first.
     */
    private Camera mCamera;
    private SurfaceHolder mHolder;
    private IAutoFocus mIAutoFocus;

    public ClipCamera(Context context) {
        this(context, null);
    }

    public ClipCamera(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipCamera(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    public void setIAutoFocus(IAutoFocus mIAutoFocus) {
        this.mIAutoFocus = mIAutoFocus;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // With no argument, Camera.open() opens the first back-facing camera; any failure
            // here, a null camera included, ends in the catch block and leaves mCamera null.
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(holder);
        } catch (Exception e) {
            Log.i(TAG, "open camera failed: " + e.toString());
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera == null) {
            return;
        }
        try {
            // The preview is stopped before the parameters change so that they apply when it
            // restarts below; this runs again on each surface size change.
            mCamera.stopPreview();
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Auto focus is requested only when the device lists it, because setParameters throws
            // on unsupported values.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            mCamera.setParameters(parameters);
            // 页面为竖屏，预览转 90 度；照片本身保持横向
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.i(TAG, "start preview failed: " + e.toString());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 对焦
     */
    public void setAutoFocus() {
        if (mCamera == null) {
            return;
        }
        // The callback only logs the outcome; the page is not told whether focusing succeeded.
        mCamera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                Log.i(TAG, "autoFocus " + success);
            }
        });
    }

    /**
     * 拍照
     * @param filePath 照片保存路径
     * @param flag     true 拍照保存；false 取消这张(删除)并重新预览
     */
    public void takePicture(final String filePath, boolean flag) {
        if (mCamera == null) {
            return;
        }
        if (flag) {
            // The preview is stopped after a capture; in this class only takePicture(path, false)
            // or a surface change starts it again.
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    FileOutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(filePath);
                        outputStream.write(data);
                        outputStream.flush();
                    } catch (IOException e) {
                        Log.i(TAG, "save picture failed: " + e.toString());
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        } else {
            // The result of delete is ignored, so the preview restarts even if no file existed.
            new File(filePath).delete();
            mCamera.startPreview();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && mIAutoFocus != null) {
            mIAutoFocus.autoFocus();
        }
        // Returning true claims the whole gesture, so this view also receives the later move and
        // up events.
        return true;
    }
}
