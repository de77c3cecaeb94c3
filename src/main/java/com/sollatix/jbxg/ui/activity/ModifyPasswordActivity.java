/*
 * Runs the change-password screen: the user types a phone number, an SMS verification code, the
 * old password, and the new password twice. The code button's handler checks the phone field and
 * calls getSessionCode. On a 200 result, the server-given number of seconds drives a countdown: a
 * Timer thread posts messages to countdownHandler, which updates the button label on the main
 * thread. The submit button runs a chain of field checks, then postData. Both requests send the
 * JSON body Base64-encoded along with its MD5. Both replies are accepted only when the wrapper's
 * MD5 matches its decoded payload.
 */
package com.sollatix.jbxg.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sollatix.jbxg.R;
import com.sollatix.jbxg.base.BaseActivity;
import com.sollatix.jbxg.base.MyApplication;
import com.sollatix.jbxg.base64.Base64Decoder;
import com.sollatix.jbxg.base64.Base64Encoder;
import com.sollatix.jbxg.bean.BaseBean;
import com.sollatix.jbxg.bean.GetSessionCodeBean;
import com.sollatix.jbxg.bean.LoginBean;
import com.sollatix.jbxg.tools.PubMethod;
import com.sollatix.jbxg.tools.StrUtils;
import com.sollatix.jbxg.widget.LoadingButton;
import com.sollatix.jbxg.widget.LoadingFinishInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each button click comes into onClick through View.OnClickListener. finishActivity is the
 * LoadingFinishInterface callback for the loading button.
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener, LoadingFinishInterface {
    private RelativeLayout relBack;// 返回键

    /**
     * These divider views are looked up in initView but are not used anywhere else in this class.
     */
    private View register01View01,register01View02,register01View03,register01View04,register01View05;
    private TextView textTitle,btnGetSessionCode;

    private EditText SessionCode;                       // 验证码
    private EditText telPhoneNumber;                          // 手机号码
    private EditText telPassword;                       // 新密码
    private EditText telSuPassword;                       // 确认密码
    private EditText telOldPassword;                       // 旧密码
    /**
     * Created fresh by initTimer for each countdown and cancelled by clearTimer. A TimerTask
     * cannot be scheduled twice, so a new one is needed each time.
     */
    private TimerTask timerTask;
    private LoadingButton btnLogin;

    /**
     * These flags are set when a check fails, but nothing in this class reads them.
     */
    private boolean telNumberFlag = false,sessionCodeFlag = false,passwordStateFlag = false,surePasswordStateFlag = false;
    public Gson gson = new Gson();
    /**
     * Both values are in milliseconds. timeLenght is the full countdown taken from the server
     * reply, and time is the remaining amount that countdownHandler decreases.
     */
    private long time,timeLenght;
    private Timer timer;

    /**
     * textafter is the prefix shown with the remaining seconds during the countdown; textbefore
     * restores the idle label when it ends.
     */
    private String textafter = "重新获取";
    private String textbefore = "获取验证码";

    /**
     * initView must run after setContentView, because it looks up views in the inflated layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_password);
        initView();

        setTitleName("修改密码");
        setBtnBack();
        initView();
    }

    /**
     * The three password fields get PasswordTransformationMethod so they show masked characters.
     */
    @Override
    protected void initView() {
        telOldPassword = (EditText) findViewById(R.id.telOldPassword);
        register01View01 = findViewById(R.id.register01View01);
        register01View02 = findViewById(R.id.register01View02);
        register01View03 = findViewById(R.id.register01View03);
        register01View04 = findViewById(R.id.register01View04);
        register01View05 = findViewById(R.id.register01View05);
        btnGetSessionCode = (TextView) findViewById(R.id.btnGetSessionCode);
        SessionCode = (EditText) findViewById(R.id.SessionCode);
        telPhoneNumber = (EditText)findViewById(R.id.telPhoneNumber);
        telPassword = (EditText)findViewById(R.id.telPassword);
        telSuPassword = (EditText)findViewById(R.id.telSuPassword);
        telOldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        telPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        telSuPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        btnLogin = (LoadingButton) findViewById(R.id.btnSession01);
        btnGetSessionCode.setOnClickListener(this);
        btnLogin.setOnClickListener(this);

        telPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        SessionCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        telPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        telSuPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the submit button and the code button are registered with this listener, so those
        // are the only ids handled.
        switch (view.getId()){
            case R.id.btnSession01:
                // The checks run in a fixed order and stop at the first failure, showing a single
                // message. The order is phone, code, old password, new password, then
                // confirmation.
                if (telPhoneNumber.getText().toString().trim().equals("")) {
                    telNumberFlag = true;
                    builder.show("请输入手机号",StrUtils.toast3Time);
                } else {
                    // The trimmed phone must be exactly 11 characters long. For example, a
                    // 10-character entry shows the length error and stops here.
                    if (telPhoneNumber.getText().toString().trim().length()!=11) {
                        telNumberFlag = true;
                        builder.show("手机号码位数有误",StrUtils.toast3Time);
                    } else {
                        // Unlike the phone and password fields, the code is not trimmed, so any
                        // spaces count toward its length.
                        if (SessionCode.getText().toString().equals("")) {
                            sessionCodeFlag = true;
                            builder.show("请输入6位验证码", StrUtils.toast3Time);
                        } else {
                            // Only codes shorter than 6 characters are rejected here; a
                            // 7-character code passes on to the server.
                            if (SessionCode.getText().toString().length() < 6) {
                                sessionCodeFlag = true;
                                builder.show("验证码位数有误", StrUtils.toast3Time);
                            } else {
                                if (telOldPassword.getText().toString().trim().equals("")){
                                    builder.show("请输入旧密码",StrUtils.toast3Time);
                                }else {
                                    // The new password must be non-empty, at least 8 characters
                                    // after trimming, and pass PubMethod.checkPassword. Any one
                                    // failure shows the same message.
                                    if (telPassword.getText().toString().trim().equals("") || telPassword.getText().toString().trim().length() < 8 || PubMethod.checkPassword(telPassword.getText().toString().trim()) == false) {
                                        passwordStateFlag = true;
                                        builder.show("请输入8-16位密码,必须包含大小写字母及数字的组合", StrUtils.toast4Time);
                                    } else {
                                        if (telSuPassword.getText().toString().trim().equals("")) {
                                            surePasswordStateFlag = true;
                                            builder.show("请输入确认密码", StrUtils.toast3Time);
                                        } else {
                                            // Both fields are compared after trimming, so
                                            // "Abc12345 " and "Abc12345" count as a match.
                                            if (telSuPassword.getText().toString().trim().equals(telPassword.getText().toString().trim()) == false) {
                                                builder.show("两次密码不匹配", StrUtils.toast3Time);
                                            } else {
                                                // The button enters its loading state only when the
                                                // network check passes. postData later ends that
                                                // state with loadingSuccessful or loadingFailed.
                                                if (NetIsOK(this)) {
                                                    btnLogin.startLoading();
                                                    postData();
                                                } else {
                                                    builder.show(StrUtils.netIsUnAvalible, StrUtils.toast3Time);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
                break;

            case R.id.btnGetSessionCode:
                if (telPhoneNumber.getText().toString().trim().equals("")) {
                    telNumberFlag = true;
                    builder.show("请输入手机号",StrUtils.toast3Time);
                } else {
                    if (NetIsOK(this)) {
                        // The button is disabled before the request goes out to block repeated
                        // taps. Each failure path in getSessionCode enables it again.
                        btnGetSessionCode.setEnabled(false);
                        getSessionCode();
                    } else {
                        builder.show(StrUtils.netIsUnAvalible, StrUtils.toast3Time);
                    }
                }
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getSessionCode() {
        // The request names its target through the "class" and "method" keys, and identifies the
        // employee with getUserEmployId.
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", telPhoneNumber.getText().toString().trim());
        map.put("class", "employee");
        map.put("method", "changepwd");
        map.put("employee_id",getUserEmployId());

        // The same JSON string is used twice: its bytes are Base64-encoded for the payload, and
        // the string is hashed with MD5 as a second argument.
        JSONObject jsonObject = new JSONObject(map);
        MyApplication.apiService.getSessionCode(
                Base64Encoder.encode(jsonObject.toString().getBytes()),
                PubMethod.getMD5(jsonObject.toString())).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The reply counts only when Retrofit reports success, there is no error body, the
                // body is present, and the HTTP code is exactly 200. Any other case re-enables the
                // code button.
                if(response.isSuccessful()  && response.errorBody()==null && response.body()!=null && response.code()==200){
                    BaseBean baseBean = gson.fromJson(response.body(),BaseBean.class);
                    // The wrapper carries the Base64 payload in getOne and its MD5 in getTwo. If
                    // the hash of the decoded payload differs, the reply is treated as a failure.
                    if (baseBean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(baseBean.getOne())))){
                        GetSessionCodeBean sessionCodeBean = gson.fromJson(Base64Decoder.decode(baseBean.getOne()),GetSessionCodeBean.class);
                        if (sessionCodeBean.getResult() == 200){
                            builder.show("验证码已下发至您的手机", StrUtils.toast4Time);
                            // getTime is in seconds and is stored in milliseconds. For example, 60
                            // becomes 60000.
                            timeLenght = sessionCodeBean.getTime()*1000;
                            initTimer();
                            // The label is set right away so the countdown shows before the first
                            // timer tick.
                            btnGetSessionCode.setText(textafter + timeLenght/1000 + "s");
                            btnGetSessionCode.setTextColor(Color.parseColor("#FF4F59"));
                            btnGetSessionCode.setEnabled(false);
                            // With a delay of 0 and a period of 1000 ms, the first tick fires at
                            // once and then every second.
                            timer.schedule(timerTask,0,1000);
                        } else if (sessionCodeBean.getResult() == 203){
                            btnLogin.loadingFailed();
                            builder.show("修改密码输入手机号不是登录手机号", StrUtils.toast5Time);
                            btnGetSessionCode.setEnabled(true);
                        }else if (sessionCodeBean.getResult() == 201){
                            btnLogin.loadingFailed();
                            builder.show("手机号已存在", StrUtils.toast3Time);
                            btnGetSessionCode.setEnabled(true);
                        } else{
                            builder.show("验证码获取失败,请稍后重试", StrUtils.toast3Time);
                            btnGetSessionCode.setEnabled(true);
                        }
                    } else {
                        builder.show("验证码获取失败,请稍后重试", StrUtils.toast3Time);
                        btnGetSessionCode.setEnabled(true);
                    }
                } else {
                    btnGetSessionCode.setEnabled(true);
                    builder.show("验证码获取失败,请稍后重试", StrUtils.toast3Time);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                builder.show("验证码获取失败,请稍后重试", StrUtils.toast3Time);
                btnGetSessionCode.setEnabled(true);
            }
        });
    }

    /**
     * time is reset to the full length on each call, so a new countdown always starts from the
     * server value.
     */
    private void initTimer() {
        time = timeLenght;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                countdownHandler.sendEmptyMessage(1);
            }
        };
    }

    /**
     * Both the task and the timer are null-checked, so this can run when no countdown was ever
     * started, as it can from onDestroy.
     */
    private void clearTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before the activity is torn down, so no more ticks reach
        // countdownHandler after that.
        clearTimer();
        super.onDestroy();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates it. This field is
     * built with the activity on the main thread, so handleMessage can change views even though
     * the messages come from the Timer thread.
     */
    @SuppressLint("HandlerLeak")
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The label shows the value before it is decreased. Starting from 60000, the ticks
            // show 60s, 59s, and so on down to 0s.
            btnGetSessionCode.setText(textafter + time / 1000 + "s");
            time -= 1000;
            // At the tick that shows 0s, time drops to -1000, so the label is replaced at once
            // with textbefore. The button is enabled again and the timer is cleared.
            if (time < 0) {
                btnGetSessionCode.setEnabled(true);
                btnGetSessionCode.setTextColor(Color.parseColor("#0084FF"));
                btnGetSessionCode.setText(textbefore);
                clearTimer();
            }
        }
    };


    /**
     * 提交Data
     */
    private void postData() {
        // The body includes the login token from getUserToken, and the employee id comes from
        // getUserId_2.
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile",telPhoneNumber.getText().toString().trim());
        map.put("password",telPassword.getText().toString().trim());
        map.put("old_password",telOldPassword.getText().toString().trim());
        map.put("code",SessionCode.getText().toString().trim());
        map.put("token",getUserToken());
        map.put("employee_id",getUserId_2());

        // The body is encoded and hashed the same way as in getSessionCode.
        JSONObject jsonObject = new JSONObject(map);
        MyApplication.apiService.changepwd(
                Base64Encoder.encode(jsonObject.toString().getBytes()),
                PubMethod.getMD5(jsonObject.toString())).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only a null body is checked here. An error status with no body, or a transport
                // failure in onFailure, also resets the button and shows the failure message.
                if (response.body() == null) {
                    btnLogin.loadingFailed();
                    builder.show("修改失败,请稍后重试", StrUtils.toast3Time);
                    return;
                }
                BaseBean baseBean = gson.fromJson(response.body(),BaseBean.class);
                // The same MD5 check on the decoded payload guards this reply; a mismatch counts
                // as a failed change.
                if (baseBean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(baseBean.getOne())))){
                    Log.i("result---",Base64Decoder.decode(baseBean.getOne()));
                    LoginBean loginBean = gson.fromJson(Base64Decoder.decode(baseBean.getOne()),LoginBean.class);
                    // Only result 200 calls loadingSuccessful. Every other known code, shown by
                    // its message, calls loadingFailed so the button leaves its loading state.
                    if (loginBean.getResult() == 200){
                        btnLogin.loadingSuccessful();
                    }else if (loginBean.getResult() == 240){
                        btnLogin.loadingFailed();
                        builder.show("此账号未注册",StrUtils.toast3Time);
                    }else if (loginBean.getResult() == 241){
                        btnLogin.loadingFailed();
                        builder.show("此账号审核中",StrUtils.toast3Time);
                    }else if (loginBean.getResult() == 242){
                        btnLogin.loadingFailed();
                        builder.show("此账号审核未通过",StrUtils.toast3Time);
                    }else if (loginBean.getResult() == 244){
                        btnLogin.loadingFailed();
                        builder.show("此账号已被冻结",StrUtils.toast3Time);
                    }else if (loginBean.getResult() == 243){
                        btnLogin.loadingFailed();
                        builder.show("密码错误",StrUtils.toast3Time);
                    }else if (loginBean.getResult() == 310 || loginBean.getResult() == 320 || loginBean.getResult() == 330 || loginBean.getResult() == 340){
                        goToActivity(LoginActivity.class);
                    }else if (loginBean.getResult() == 230){
                        btnLogin.loadingFailed();
                        builder.show("验证码错误",StrUtils.toast3Time);
                    }else if (loginBean.getResult() == 231){
                        btnLogin.loadingFailed();
                        builder.show("验证码过期",StrUtils.toast3Time);
                    }else {
                        btnLogin.loadingFailed();
                        builder.show("修改失败,请稍后重试", StrUtils.toast3Time);
                        return;
                    }
                } else {
                    builder.show("修改失败,请稍后重试", StrUtils.toast3Time);
                    btnLogin.loadingFailed();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                btnLogin.loadingFailed();
                builder.show("修改失败,请稍后重试", StrUtils.toast3Time);
            }
        });
    }

    /**
     * This closes the current screen and then opens LoginActivity.
     */
    @Override
    public void finishActivity() {
        finish();
        goToActivity(LoginActivity.class);
    }
}
