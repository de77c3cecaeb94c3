/*
 * Shows the outcome of a face sign-in and lets the user retry it. The button opens the camera
 * screen once storage and camera permissions are granted, and the result comes back in
 * onActivityResult. That method reads the intent extras "result", "msg", "bitmap" and "imgs" to
 * set the result text, colours, tip visibility and photo. The result TextView's text also serves
 * as state: once it shows the success text, the button no longer opens the camera on API 23 and
 * above.
 */
package com.sollatix.jbxg.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sollatix.jbxg.R;
import com.sollatix.jbxg.base.BaseActivity;
import com.sollatix.jbxg.tools.StrUtils;

public class SignInFaceResultActivity extends BaseActivity {
    private TextView result;
    private TextView msg;
    private TextView bottom;
    private ImageView img;
    private ImageView imgBg;
    private ImageView imgTips;
    private Button tackPhotoBtn;
    /**
     * Tags the camera-screen launch so onActivityResult can recognise its reply; 0x141 is 321 in
     * decimal.
     */
    private final int RLRegationCode = 0x141;
    /**
     * Tags the combined storage-and-camera permission request made from the button.
     */
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 103;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin_face_result);
        setTitleName("人脸签到");
        setBtnBack();
        initView();
    }

    @Override
    protected void initView() {
        result = (TextView) findViewById(R.id.signin_face_result);
        bottom = (TextView) findViewById(R.id.signin_bottom);
        msg = (TextView) findViewById(R.id.signin_face_msg);
        img = (ImageView) findViewById(R.id.signin_img);
        imgBg = (ImageView) findViewById(R.id.signin_img_bc);
        imgTips = (ImageView) findViewById(R.id.signin_img_tips);
        tackPhotoBtn = (Button) findViewById(R.id.sign_tack_photo_btn);
        tackPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime permissions exist only from API 23. Below that, the camera opens
                // directly and the success check is skipped, so a retry stays possible.
                if (Build.VERSION.SDK_INT >= 23) {
                    // After a successful sign-in the click is ignored, which matches the greyed
                    // button set in onActivityResult.
                    if(!"签到成功".equals(result.getText().toString().trim())) {
                        // Both permissions must already be granted. If either is missing, both are
                        // requested together and this click does not open the camera.
                        if (ContextCompat.checkSelfPermission(SignInFaceResultActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(SignInFaceResultActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            openCamera();
                        } else {
                            ActivityCompat.requestPermissions(SignInFaceResultActivity.this, new String[]
                                    {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, READ_EXTERNAL_STORAGE_REQUEST_CODE);
                        }
                    }
                } else {
                    openCamera();
                }
            }
        });
    }

    private void openCamera() {
        Intent intent = new Intent(SignInFaceResultActivity.this, SignInFaceTakePicActivity.class);
        // The reply arrives in onActivityResult carrying RLRegationCode as its request code.
        startActivityForResult(intent, RLRegationCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the camera screen with result code 141 are handled; any other result
        // leaves the view unchanged.
        if(requestCode == RLRegationCode && resultCode == 141)
        {
            // A missing intent, any "result" other than "200", or no local photo is treated as a failure:
            // the camera screen sets "bitmap" only when the server found the photo real (200 and is_real).
            if(data != null && data.getStringExtra("result") != null && "200".equals(data.getStringExtra("result")) && data.getStringExtra("bitmap") != null)
            {   //如果签到成功，前台展示
                result.setText("签到成功");
                result.setTextColor(Color.parseColor("#53ea75"));
                msg.setText("");
                tackPhotoBtn.setBackgroundColor(Color.parseColor("#ABABAB"));
                bottom.setVisibility(View.GONE);
                msg.setVisibility(View.GONE);
                imgTips.setVisibility(View.GONE);
            }
            else
            {   //如果签到失败，前台展示
                result.setText("签到失败");
                result.setTextColor(Color.parseColor("#e1594c"));
                if(data != null && data.getStringExtra("msg") != null)
                {   //如果得到签到消息，显示到前台
                    msg.setText(data.getStringExtra("msg"));
                }
                else
                {   //如果不是，显示默认的消息
                    msg.setText("签到失败");
                }
                tackPhotoBtn.setBackgroundColor(Color.parseColor("#3F81FB"));
                bottom.setVisibility(View.VISIBLE);
                msg.setVisibility(View.VISIBLE);
                imgTips.setVisibility(View.VISIBLE);
            }
            // The toast is shown for both success and failure whenever "msg" is present. Blank
            // text and the literal word "null" (any case) are skipped, so an empty server message
            // raises no toast.
            if(data != null && data.getStringExtra("msg") != null){
                String message = data.getStringExtra("msg");
                if(message != null && message.trim().length() != 0 && !message.equalsIgnoreCase("null")){
                    builder.show(message, StrUtils.toast3Time);
                }
            }
            // The photo source is chosen in priority order: a local file path in "bitmap", then an
            // image URL in "imgs", then the default image. For example, a reply with only "imgs"
            // set loads that URL.
            if(data != null && data.getStringExtra("bitmap") != null)
            {   //从本地文件读取照片，显示到前台
                // BitmapFactory.decodeFile returns null when the file cannot be decoded, so an
                // unreadable path leaves the image view empty.
                Bitmap bitmap = BitmapFactory.decodeFile(data.getStringExtra("bitmap"));
                img.setImageBitmap(bitmap);
            }
            else if(data != null && data.getStringExtra("imgs") != null)
            {   //通过 Glide 加载服务器返回的头像，显示到前台
                // The default image appears while the URL loads and also replaces it if the load
                // fails.
                Glide.with(this)
                        .load(data.getStringExtra("imgs"))
                        .placeholder(R.mipmap.ps)
                        .error(R.mipmap.ps)
                        .into(img);
            }
            else
            {   //否则显示默认头像
                // The default is the background; an earlier attempt's photo is cleared so it shows.
                img.setImageDrawable(null);
                img.setBackgroundResource(R.mipmap.ps);
            }
            // The photo frame becomes visible after every handled reply, whether the sign-in
            // succeeded or failed.
            imgBg.setVisibility(View.VISIBLE);
        }
    }
}
