/*
 * Shows two sign-in buttons whose labels and colours follow the server's sign-in status, which is
 * fetched again each time the screen resumes. getSignStatusData posts the user's token and
 * employee id as Base64-encoded JSON with an MD5 of that JSON. It checks the reply's MD5 against
 * its decoded payload and stores the parsed SignBean in the signBean field. Both click handlers
 * read that field, so clicks do nothing until a status reply with result 200 has arrived. The
 * system button calls systemSignData, which updates that button and then requests status again;
 * the face button opens SignInFaceResultActivity.
 */
package com.sollatix.jbxg.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.sollatix.jbxg.R;
import com.sollatix.jbxg.base.BaseActivity;
import com.sollatix.jbxg.base.MyApplication;
import com.sollatix.jbxg.base64.Base64Decoder;
import com.sollatix.jbxg.base64.Base64Encoder;
import com.sollatix.jbxg.bean.BaseBean;
import com.sollatix.jbxg.bean.SignBean;
import com.sollatix.jbxg.tools.PubMethod;
import com.sollatix.jbxg.tools.StrUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 签到首页
 */

public class SignInHomeActivity extends BaseActivity {

    private Button systemSignBtn;
    private Button faceSignBtn;


    /**
     * Holds the last status reply whose result was 200; it is null until the first such reply, and
     * both click handlers test it before reading its info.
     */
    private SignBean signBean ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin_home);
        setTitleName("手机签到");
        setBtnBack();
        initView();
    }

    @Override
    protected void initView() {
        systemSignBtn=(Button)findViewById(R.id.activity_signin_home_system_sign_btn);
        faceSignBtn=(Button)findViewById(R.id.activity_signin_home_face_sign_btn);
        systemSignBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a system status of "1" means the user can still sign in; any other value
                // leaves the click without effect.
                if (signBean != null && "1".equals(signBean.getInfo().getSystem_status())) {
                    systemSignData();
                }
            }
        });
        faceSignBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the system button, only a face status of "1" opens the face sign-in
                // screen.
                if (signBean != null && "1".equals(signBean.getInfo().getFace_status())) {
                    startActivity(new Intent(SignInHomeActivity.this,SignInFaceResultActivity.class));
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Fetching status here instead of in onCreate also refreshes both buttons when the user
        // returns from the face sign-in screen.
        getSignStatusData();
    }

    private void getSignStatusData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", getUserToken());
        map.put("employee_id", getUserId_2());
        JSONObject jsonObject = new JSONObject(map);
        // The Base64 payload and its MD5 come from the same toString() output, so the server can
        // check one against the other.
        Call<String> call = MyApplication.apiService.sign_remind(Base64Encoder.encode(jsonObject.toString().getBytes()), PubMethod.getMD5(jsonObject.toString()));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response != null && response.body() != null && response.code() == 200 && response.errorBody() == null) {
                    final BaseBean dataBean = gson.fromJson(response.body(), BaseBean.class);
                    // The MD5 of the decoded payload must equal the reply's second field; on a
                    // mismatch the reply is dropped silently and the buttons keep their previous
                    // state.
                    String dataMd5 = PubMethod.getMD5(Base64Decoder.decode(dataBean.getOne()));
                    if (dataBean.getTwo().equals(dataMd5)) {
                        Log.i("dataBean-----", Base64Decoder.decode(dataBean.getOne()));
                        SignBean signBean = gson.fromJson(Base64Decoder.decode(dataBean.getOne()), SignBean.class);
                        if (signBean.getResult() == 200) {
                            // Only a 200 result replaces the stored status, so an error reply
                            // leaves the last good status in place for the click handlers.
                            SignInHomeActivity.this.signBean = signBean;
                            // Status "1" gives the active label and blue background; any other
                            // value gives the signed label and grey.
                            if ("1".equals(signBean.getInfo().getFace_status())) {
                                faceSignBtn.setText("签到");
                                faceSignBtn.setBackgroundColor(Color.parseColor("#3F81FB"));
                            } else {
                                faceSignBtn.setText("已签到");
                                faceSignBtn.setBackgroundColor(Color.parseColor("#ABABAB"));
                            }
                            if ("1".equals(signBean.getInfo().getSystem_status())) {
                                systemSignBtn.setText("签到");
                                systemSignBtn.setBackgroundColor(Color.parseColor("#3F81FB"));
                            } else {
                                systemSignBtn.setText("已签到");
                                systemSignBtn.setBackgroundColor(Color.parseColor("#ABABAB"));
                            }
                        } else if (signBean.getResult() == 310 || signBean.getResult() == 320 || signBean.getResult() == 330 || signBean.getResult() == 340) {
                            goToActivity(LoginActivity.class);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure only shows a toast; signBean and the buttons keep their last
                // state.
                builder.show("数据读取失败,请稍后重试", StrUtils.toast3Time);
            }
        });
    }



    /**
     * Posts the same token and employee-id body to the system sign-in endpoint. Its reply sets
     * only the system button, and the status request that follows then decides both buttons.
     */
    private void systemSignData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", getUserToken());
        map.put("employee_id", getUserId_2());
        JSONObject jsonObject = new JSONObject(map);
        Call<String> call = MyApplication.apiService.sign_system(Base64Encoder.encode(jsonObject.toString().getBytes()), PubMethod.getMD5(jsonObject.toString()));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response != null && response.body() != null && response.code() == 200 && response.errorBody() == null) {
                    Log.i("dataBean-----", response.body());
                    final BaseBean dataBean = gson.fromJson(response.body(), BaseBean.class);
                    String dataMd5 = PubMethod.getMD5(Base64Decoder.decode(dataBean.getOne()));
                    if (dataBean.getTwo().equals(dataMd5)) {
                        Log.i("dataBean-----", Base64Decoder.decode(dataBean.getOne()));
                        SignBean signBean = gson.fromJson(Base64Decoder.decode(dataBean.getOne()), SignBean.class);
                        // A non-200 result puts the button back in its active state so the user
                        // can try again, while 200 marks it as signed.
                        if (signBean.getResult() != 200) {
                            systemSignBtn.setText("签到");
                            systemSignBtn.setBackgroundColor(Color.parseColor("#3F81FB"));
                        } else {
                            systemSignBtn.setText("已签到");
                            systemSignBtn.setBackgroundColor(Color.parseColor("#ABABAB"));
                        }
                        // Re-reading status refreshes signBean, so a later click is ignored once
                        // the server reports a system status other than "1".
                        getSignStatusData();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                builder.show("签到失败,请稍后重试", StrUtils.toast3Time);
            }
        });
    }



}
