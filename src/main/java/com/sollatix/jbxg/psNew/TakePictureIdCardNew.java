/*
 * Activity that captures an ID-card photo with a ClipCamera view and returns a cropped copy's file
 * path to its caller. The shoot and cancel buttons both hand a fixed external-storage path to the
 * camera. Tapping userImg reads that file back, cuts a centred 1.6:1 frame, shows the full photo
 * and passes the crop to saveImg. saveImg writes a timestamp-named PNG and finishes with RESULT_OK
 * and a "filePath" extra. Camera and storage permissions are requested at creation on API 23 and
 * above.
 */
package com.sollatix.jbxg.psNew;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollatix.jbxg.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 这里是 从身份证部分截取图片的方法
 */
public class TakePictureIdCardNew extends AppCompatActivity
        implements View.OnClickListener, ClipCamera.IAutoFocus {
    private ClipCamera camera;
    private ImageView btn_shoot;
    private TextView btn_cancle;
    private TextView userImg;
    private RelativeLayout relative;
    private ImageView imgIdCard;
    /**
     * Output file in the external-storage root; takePhoto replaces it with a fresh timestamped
     * name before each capture.
     */
    private File tempFileFace = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
    private boolean takeFlag = true;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainnew);
        initView();
        // onRequestPermissionsResult only forwards to super, so grants and denials cause no
        // further action here.
        if (Build.VERSION.SDK_INT >= 23) {
            int REQUEST_CODE_CONTACT = 22;
            String[] permissions = {
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,};
            requestPermissions(permissions, REQUEST_CODE_CONTACT);
        }
    }

    private void initView() {
        userImg = (TextView) findViewById(R.id.userImg);
        relative = (RelativeLayout) findViewById(R.id.relative);
        camera = (ClipCamera) findViewById(R.id.surface_view);
        btn_shoot = (ImageView) findViewById(R.id.btn_shoot);
        btn_cancle = (TextView) findViewById(R.id.btn_cancle);
        imgIdCard = (ImageView) findViewById(R.id.imgIdCard);
        btn_shoot.setOnClickListener(this);
        btn_cancle.setOnClickListener(this);
        userImg.setOnClickListener(this);
        // Registers this activity so ClipCamera can call back into autoFocus().
        camera.setIAutoFocus(this);
    }

    /**
     * Both camera buttons go through takePhoto and differ only in the flag passed on to
     * ClipCamera.takePicture.
     */
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_shoot:
                takePhoto(true);
                break;
            case R.id.btn_cancle:
                takePhoto(false);
                break;
            case R.id.userImg:
                Log.i("useImg----", "ok");
                try {
                    // Same path takePhoto gave the camera. If the file is missing, decodeFile
                    // returns null, getWidth throws, and the catch below only logs it.
                    Bitmap bitmaps = BitmapFactory
                            .decodeFile(Environment.getExternalStorageDirectory().getPath() + "/bxIdCard.jpg");
                    Log.i("useImg----", bitmaps.getWidth() + "----" + bitmaps.getHeight());
                    //防止出现截取错误
                    int width = bitmaps.getWidth();
                    int height = bitmaps.getHeight();
                    int cropWidth = Math.min(width, (int) (height * 1.6));
                    // The crop keeps the full width where the height allows (a wider photo gives
                    // height * 1.6), uses cropWidth/1.6 as its height and is centred. For 1600x1200
                    // the crop height is 1000 and the top edge is 600 - 500 = 100.
                    int cropHeight = (int) (cropWidth / 1.6);
                    Bitmap cutBitmap;
                    // Offsets never go negative because the crop fits inside the bitmap. For
                    // 1000x1000, cropWidth is 1000 and cropHeight is 625, so left is 0 and top is
                    // 500 - 312 = 188.
                    cutBitmap = Bitmap.createBitmap(bitmaps,
                            width / 2 - cropWidth / 2,
                            height / 2 - cropHeight / 2,
                            cropWidth,
                            cropHeight, new Matrix(),
                            false);
                    relative.setVisibility(View.VISIBLE);
                    imgIdCard.setVisibility(View.VISIBLE);
                    // The view shows the whole decoded photo, while only cutBitmap is saved.
                    imgIdCard.setImageBitmap(bitmaps);
                    // On a successful write, saveImg also finishes the activity.
                    saveImg(cutBitmap);
                } catch (Exception e) {
                    Log.i("useImg----", e.toString());
                }

                break;
            default:
                break;
        }
    }

    /**
     * 照相
     */
    public void takePhoto(boolean flag) {
        // Fixed name, so each capture overwrites the previous one.
        String filePath = Environment.getExternalStorageDirectory().getPath() + "/bxIdCard.jpg";
        tempFileFace = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
        camera.takePicture(filePath, flag);
    }

    @Override
    public void autoFocus() {
        // Called by ClipCamera through IAutoFocus and handed straight back to the view.
        camera.setAutoFocus();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 保存图片
     */
    public void saveImg(Bitmap bitmap) {
        // 这个画面，需要关闭管道
        ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
        // This quality-100 encoding is used only to log its size in KB.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos1);
        Log.i("imgSize----", "" + bos1.toByteArray().length / 1024);
        //设置图片大小
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The quality-70 encoding is the one written to disk.
        bitmap.compress(Bitmap.CompressFormat.PNG, 70, bos);
        Log.i("imgSize----", "" + bos.toByteArray().length / 1024);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(tempFileFace);
            outputStream.write(bos.toByteArray());
            outputStream.flush();
            // The caller receives the absolute path under "filePath". If the write throws, no
            // result is set and the activity stays open.
            Intent intent = new Intent();
            intent.putExtra("filePath", tempFileFace.getAbsoluteFile().toString());
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            Log.i("useImg----", "kkkk---" + e.toString());
            e.printStackTrace();
        } finally {
            // Closes the written streams even when the write failed.
            try {
                bos.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Second-resolution stamp, so two names made within the same second are identical.
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".png";
    }
}
