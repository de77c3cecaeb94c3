/*
 * Runs a password-reset screen where the user enters a phone number, requests a verification code,
 * and then submits a new password with that code. onClick checks the input and starts either
 * getSessionCode or postData. Both build a JSON map and send it Base64-encoded together with an
 * MD5 of the plain JSON. A reply is accepted only when the MD5 of its decoded "one" field equals
 * its "two" field. A successful code request starts a one-second countdown: a Timer posts messages
 * to countdownHandler, which relabels the code button until the time runs out, and then clearTimer
 * releases both the Timer and its task.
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
import retrofit2.Response;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener, LoadingFinishInterface {

    private TextView btnGetSessionCode;
    private LoadingButton btnLogin;
    private EditText SessionCode;
    private EditText telPhoneNumber;
    private EditText telPassword, telSuPassword;
    private RelativeLayout relBack;


    /**
     * Each flag is set to true in onClick when its matching field fails validation.
     */
    private boolean telNumberFlag = false;
    private boolean sessionCodeFlag = false;
    private boolean passwordStateFlag = false;
    private boolean surePasswordStateFlag = false;

    private View register01View01, register01View02, register01View03, register01View04, register01View05;

    private TextView textTitle;

    public Gson gson = new Gson();

    /**
     * Remaining countdown in milliseconds. initTimer sets it to timeLenght, and each handler
     * message lowers it by 1000.
     */
    private long time;

    /**
     * Created together in initTimer and released together in clearTimer. A cancelled
     * java.util.Timer cannot be scheduled again, so every countdown builds new ones.
     */
    private Timer timer;
    private TimerTask countdownTask;

    /**
     * textafter is joined with the remaining seconds while the countdown runs. textbefore is
     * restored once the countdown ends.
     */
    private String textafter = "重新获取";
    private String textbefore = "获取验证码";

    /**
     * Countdown length in milliseconds, taken from the server's time field times 1000; for
     * example, 60 becomes 60000.
     */
    private long timeLenght;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, or findViewById would find none of the views.
        setContentView(R.layout.find_password);
        initView();
        setTitleName("找回密码");

        setBtnBack();
        initView();
    }

    @Override
    protected void initView() {

        register01View01 = findViewById(R.id.register01View01);
        register01View02 = findViewById(R.id.register01View02);
        register01View03 = findViewById(R.id.register01View03);
        register01View04 = findViewById(R.id.register01View04);
        register01View05 = findViewById(R.id.register01View05);


        btnGetSessionCode = (TextView) findViewById(R.id.btnGetSessionCode);
        SessionCode = (EditText) findViewById(R.id.SessionCode);
        telPhoneNumber = (EditText) findViewById(R.id.telPhoneNumber);
        telPassword = (EditText) findViewById(R.id.telPassword);
        telSuPassword = (EditText) findViewById(R.id.telSuPassword);


        // Both password fields mask typed characters with the platform's password transformation.
        telPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        telSuPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // The confirm button's id is btnSession01, which onClick matches in its second case.
        btnLogin = (LoadingButton) findViewById(R.id.btnSession01);

        btnGetSessionCode.setOnClickListener(this);
        btnLogin.setOnClickListener(this);


        telPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        SessionCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        telPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        telSuPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each case runs its checks in order and stops at the first one that fails, showing that
        // message through builder. The network call starts only when every check passes.
        switch (v.getId()) {
            case R.id.btnGetSessionCode:    /** 验证码 **/
                // A code request needs only a non-empty phone number and a network; the 11-digit
                // length is checked only on submit.
                if (telPhoneNumber.getText().toString().trim().equals("")) {
                    telNumberFlag = true;
                    builder.show("请输入手机号", StrUtils.toast3Time);
                } else if (!NetIsOK(FindPasswordActivity.this)) {
                    builder.show(StrUtils.netIsUnAvalible, StrUtils.toast3Time);
                } else {
                    // The button is disabled before the request so repeated taps cannot send
                    // duplicates. Each failure branch in the callback enables it again.
                    btnGetSessionCode.setEnabled(false);
                    getSessionCode();
                }
                break;

            case R.id.btnSession01:     /** 确定 **/
                if (telPhoneNumber.getText().toString().trim().equals("")) {
                    telNumberFlag = true;
                    builder.show("请输入手机号", StrUtils.toast3Time);
                } else if (telPhoneNumber.getText().toString().trim().length() != 11) {
                    telNumberFlag = true;
                    builder.show("手机号码位数有误", StrUtils.toast3Time);
                } else if (SessionCode.getText().toString().equals("")) {
                    sessionCodeFlag = true;
                    builder.show("请输入6位验证码", StrUtils.toast3Time);
                } else if (SessionCode.getText().toString().length() < 6) {
                    sessionCodeFlag = true;
                    builder.show("验证码位数有误", StrUtils.toast3Time);
                } else if (telPassword.getText().toString().trim().equals("") || (telPassword.getText().toString().trim().length() < 8) || !PubMethod.checkPassword(telPassword.getText().toString().trim())) {
                    passwordStateFlag = true;
                    builder.show("请输入8-16位密码,必须包含大小写字母及数字的组合", StrUtils.toast4Time);
                } else if (telSuPassword.getText().toString().trim().equals("")) {
                    surePasswordStateFlag = true;
                    builder.show("请输入确认密码", StrUtils.toast3Time);
                } else if (!telSuPassword.getText().toString().trim().equals(telPassword.getText().toString().trim())) {
                    builder.show("两次密码不匹配", StrUtils.toast3Time);
                } else if (!NetIsOK(FindPasswordActivity.this)) {
                    builder.show(StrUtils.netIsUnAvalible, StrUtils.toast3Time);
                } else {
                    // startLoading runs before the request. postData's callbacks end it with
                    // loadingSuccessful or loadingFailed, except in the 310 to 340 branch, which
                    // opens LoginActivity instead.
                    btnLogin.startLoading();
                    postData();
                }
                break;
        }
    }

    private void getSessionCode() {
        // The payload carries the phone, a fixed class and a fixed method name. The server
        // receives it Base64-encoded alongside the MD5 of the same JSON string.
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", telPhoneNumber.getText().toString().trim());
        map.put("class", "employee");
        map.put("method", "forgetenpassword");
        JSONObject jsonObject = new JSONObject(map);

        Call<String> call = MyApplication.apiService.getSessionCode(Base64Encoder.encode(jsonObject.toString().getBytes()), PubMethod.getMD5(jsonObject.toString()));
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Retrofit on Android delivers callbacks on the main thread by default, so the
                // views are changed directly here.
                if (response.isSuccessful()) {
                    if (response.errorBody() == null && response.body() != null && response.code() == 200) {
                        BaseBean baseBean = gson.fromJson(response.body(), BaseBean.class);
                        // The reply is accepted only if "two" equals the MD5 of the Base64-decoded
                        // "one"; a mismatch takes the generic failure branch.
                        if (baseBean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(baseBean.getOne())))) {
                            GetSessionCodeBean getSessionCodeBean = gson.fromJson(Base64Decoder.decode(baseBean.getOne()), GetSessionCodeBean.class);

                            if (getSessionCodeBean.getResult() == 200) {
                                builder.show("验证码已下发至您的手机", StrUtils.toast4Time);

                                // The server's time value is in seconds and is converted to
                                // milliseconds here.
                                timeLenght = getSessionCodeBean.getTime() * 1000;

                                // initTimer must run before timer.schedule below, because it
                                // creates both the timer and the task that get scheduled.
                                initTimer();

                                // For 60000 ms this shows 60 seconds at once, before the first
                                // tick arrives.
                                btnGetSessionCode.setText(textafter + timeLenght / 1000 + "s");
                                btnGetSessionCode.setTextColor(Color.parseColor("#FF4F59"));
                                btnGetSessionCode.setEnabled(false);

                                // With a zero delay and a 1000 ms period, the first tick fires
                                // immediately, and one follows each second.
                                timer.schedule(countdownTask, 0, 1000);

                            } else if (getSessionCodeBean.getResult() == 202) {
                                btnGetSessionCode.setEnabled(true);
                                builder.show("手机号不存在", StrUtils.toast3Time);

                            } else if (getSessionCodeBean.getResult() == 203) {
                                btnGetSessionCode.setEnabled(true);
                                btnLogin.loadingFailed();
                                builder.show("修改密码输入手机号是登录手机号", StrUtils.toast3Time);


                            } else if (getSessionCodeBean.getResult() == 201) {
                                btnGetSessionCode.setEnabled(true);
                                btnLogin.loadingFailed();
                                builder.show("手机号已存在", StrUtils.toast3Time);

                            } else {
                                btnGetSessionCode.setEnabled(true);
                                builder.show("验证码获取失败,请稍后重试", StrUtils.toast3Time);
                            }
                        } else {
                            btnGetSessionCode.setEnabled(true);
                            builder.show("验证码获取失败,请稍后重试", StrUtils.toast3Time);
                        }
                    } else {
                        btnGetSessionCode.setEnabled(true);
                        builder.show("验证码获取失败,请稍后重试", StrUtils.toast3Time);
                    }
                } else {
                    btnGetSessionCode.setEnabled(true);
                    builder.show("验证码获取失败,请稍后重试", StrUtils.toast3Time);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                btnGetSessionCode.setEnabled(true);
                builder.show("验证码获取失败,请稍后重试", StrUtils.toast3Time);
            }
        });
    }


    /**
     * Sets time back to the full length. The task does no UI work itself and only posts message 1
     * to countdownHandler, because Timer threads must not touch views.
     */
    private void initTimer() {
        time = timeLenght;
        timer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                countdownHandler.sendEmptyMessage(1);
            }
        };
    }

    /**
     * The null checks let this run when no countdown is active, for example from onDestroy before
     * any code was requested.
     */
    private void clearTimer() {
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so its thread does not keep posting to the handler after the activity is
        // destroyed.
        clearTimer();
        super.onDestroy();
    }

    @SuppressLint("HandlerLeak")
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            btnGetSessionCode.setText(textafter + time / 1000 + "s");
            time -= 1000;
            if (time < 0) {
                btnGetSessionCode.setEnabled(true);
                btnGetSessionCode.setText(textbefore);
                btnGetSessionCode.setTextColor(Color.parseColor("#0084FF"));
                clearTimer();
            }
        }
    };


    private void postData() {
        // The payload sends the phone, the new password and the code, trimmed, in the same Base64
        // and MD5 form as getSessionCode.
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", telPhoneNumber.getText().toString().trim());
        map.put("password", telPassword.getText().toString().trim());
        map.put("code", SessionCode.getText().toString().trim());
        JSONObject jsonObject = new JSONObject(map);

        Call<String> call = MyApplication.apiService.findPassword(Base64Encoder.encode(jsonObject.toString().getBytes()), PubMethod.getMD5(jsonObject.toString()));
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Unlike getSessionCode, this does not check isSuccessful. Gson returns null for a
                // null body, and the baseBean null check sends that case to the generic failure
                // branch.
                BaseBean baseBean = gson.fromJson(response.body(), BaseBean.class);
                if (baseBean != null && baseBean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(baseBean.getOne())))) {

                    Log.i("result---", Base64Decoder.decode(baseBean.getOne()));

                    LoginBean loginBean = gson.fromJson(Base64Decoder.decode(baseBean.getOne()), LoginBean.class);
                    // Each recognised result code either marks the button successful or fails it
                    // with a matching message.
                    if (loginBean.getResult() == 200) {
                        btnLogin.loadingSuccessful();

                    } else if (loginBean.getResult() == 240) {
                        btnLogin.loadingFailed();
                        builder.show("此账号未注册", StrUtils.toast3Time);

                    } else if (loginBean.getResult() == 241) {
                        btnLogin.loadingFailed();
                        builder.show("此账号审核中", StrUtils.toast3Time);

                    } else if (loginBean.getResult() == 242) {
                        btnLogin.loadingFailed();
                        builder.show("此账号审核未通过", StrUtils.toast3Time);

                    } else if (loginBean.getResult() == 244) {
                        btnLogin.loadingFailed();
                        builder.show("此账号已被冻结", StrUtils.toast3Time);

                    } else if (loginBean.getResult() == 310 || loginBean.getResult() == 320 || loginBean.getResult() == 330 || loginBean.getResult() == 340) {
                        goToActivity(LoginActivity.class);

                    } else if (loginBean.getResult() == 230) {
                        btnLogin.loadingFailed();
                        builder.show("验证码错误", StrUtils.toast3Time);

                    } else if (loginBean.getResult() == 231) {
                        btnLogin.loadingFailed();
                        builder.show("验证码过期", StrUtils.toast3Time);

                    } else {
                        builder.show("修改失败,请稍后重试", StrUtils.toast3Time);
                        btnLogin.loadingFailed();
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

    @Override
    public void finishActivity() {
        finish();
    }
}
