/*
 * Drives the login screen, where a user signs in with a phone number and either an SMS code or a
 * password, or moves on to registration. Every server call works the same way: a flat map becomes
 * JSON, and the call sends that JSON Base64-encoded along with the MD5 of the plain JSON. Each
 * reply is a BaseBean whose Base64 payload is parsed only when its MD5 matches the digest sent
 * with it. onClick checks the input and then calls postData, getSessionCode or getTelPhoneState,
 * and their callbacks update the loading button, the toasts and two SharedPreferences stores held
 * in StrUtils. Asking for a code starts a Timer whose ticks go through countdownHandler to count
 * down the code button.
 */
package com.sollatix.jbxg.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tuyenmonkey.mkloader.MKLoader;
import com.sollatix.jbxg.MainActivity;
import com.sollatix.jbxg.R;
import com.sollatix.jbxg.base.AppManager;
import com.sollatix.jbxg.base.BaseActivity;
import com.sollatix.jbxg.base.MyApplication;
import com.sollatix.jbxg.base64.Base64Decoder;
import com.sollatix.jbxg.base64.Base64Encoder;
import com.sollatix.jbxg.bean.BaseBean;
import com.sollatix.jbxg.bean.GetSessionCodeBean;
import com.sollatix.jbxg.bean.LoginBean;
import com.sollatix.jbxg.bean.TelphoneStateBean;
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

/**
 * Implements LoadingFinishInterface so the LoadingButton can hand control back through
 * finishActivity; builder, gson, NetIsOK and goToActivity are inherited, not declared here.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, LoadingFinishInterface {

    private TextView loginCodeT, loginPassT, btnGetSessionCode, textRegister, findPassword;
    /**
     * Containers for the SMS-code form and the password form; onClick shows one and hides the
     * other, so only one is visible at a time.
     */
    private RelativeLayout loginCodeL, loginPassL;
    /**
     * The ...Code fields belong to the SMS form, userTel and userPassword to the password form;
     * each login path checks and submits only its own pair.
     */
    private EditText userPasswordCode, userTelCode, userPassword, userTel;
    private MKLoader mkLoader;
    private LoadingButton btnLogin;

    private ImageView passwordState;
    /**
     * Whether the password is shown as plain text; it starts false to match the masked field and
     * closed icon set in initViewAction.
     */
    private boolean isVisable = false;

    /**
     * Editor for StrUtils.spUserToken, created in initView; clearToken and the successful login
     * callback both write through it.
     */
    private SharedPreferences.Editor editor;

    private AppManager appManager = new AppManager();
    /**
     * Time of the last back press; starting at 0 makes the first press always show the warning
     * instead of exiting.
     */
    private long mExitTime = 0;

    /**
     * Registration state handed to RegisterNewActivity as "Sesssionstate"; getTelPhoneState sets
     * it before clearData reads it.
     */
    private String state = "1";
    /**
     * textafter is put in front of the remaining seconds during the countdown; textbefore is
     * restored when the countdown ends.
     */
    private String textafter = "重新获取", textbefore = "获取验证码";
    /**
     * Countdown length in milliseconds, the server's seconds times 1000.
     */
    private long timeLenght;
    private Timer countdownTimer;
    private TimerTask countdownTask;
    /**
     * Remaining milliseconds; countdownHandler lowers it by 1000 on each tick.
     */
    private long time;
    private String loginMethod = "1";//1:短信登陆，2:密码登陆
    
    private SharedPreferences.Editor userInFormationEditor;//用户个人信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        //暂存用户填写信息
        StrUtils.userInFormation  = getSharedPreferences(StrUtils.USERTOKENIDIDCARDINFORMATION,MODE_PRIVATE);
        userInFormationEditor = StrUtils.userInFormation.edit();

        // The layout is inflated before initView, whose findViewById lookups need it.
        setContentView(R.layout.login_activity);
        initView();
    }

    @Override
    protected void initView() {
        //暂存用户信息
        StrUtils.spUserToken = getSharedPreferences(StrUtils.USERTOKENID, MODE_PRIVATE);
        editor = StrUtils.spUserToken.edit();
        // Each time this screen is built, the stored phone, token, id, name and photo are blanked,
        // so an earlier session is dropped before a new login.
        clearToken();

        loginCodeT = findViewById(R.id.login_code_t);
        loginCodeL = findViewById(R.id.login_code_l);
        loginPassT = findViewById(R.id.login_pass_t);
        loginPassL = findViewById(R.id.login_pass_l);
        userPasswordCode = findViewById(R.id.userPassword_code);
        userTelCode = findViewById(R.id.userTel_code);
        passwordState = findViewById(R.id.passwordState);
        textRegister = findViewById(R.id.textRegister);
        findPassword = findViewById(R.id.findPassword);
        userPassword = findViewById(R.id.userPassword);
        userTel = findViewById(R.id.userTel);
        btnLogin = findViewById(R.id.btnLogin);
        mkLoader = findViewById(R.id.mkLoader);
        btnGetSessionCode = findViewById(R.id.btnGetSessionCode);
        initViewAction();
    }

    private void initViewAction() {
        // Starts masked, matching isVisable being false and the closed icon.
        userPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordState.setBackgroundResource(R.mipmap.login__close);

        passwordState.setOnClickListener(this);
        btnGetSessionCode.setOnClickListener(this);
        loginPassT.setOnClickListener(this);
        loginCodeT.setOnClickListener(this);
        textRegister.setOnClickListener(this);
        findPassword.setOnClickListener(this);
        btnLogin.setOnClickListener(this);

        userTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The colour only signals that the form is ready: in password mode, an
                // 11-character phone and a password of at least 8 trimmed characters pick the
                // first colour, anything else picks the second. The click handler still runs the
                // full checks.
                if ("2".equals(loginMethod) && userTel.getText().toString().trim().length() == 11 && userPassword.getText().toString().trim().length() >=8){
                    btnLogin.setBtnColor("登录", "#3F81FB");
                } else{
                    btnLogin.setBtnColor("登录", "#7FC1FE");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        userPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The same test as the phone watcher, so typing in either password-form field
                // re-evaluates the button colour.
                if ("2".equals(loginMethod) && userTel.getText().toString().trim().length() == 11 && userPassword.getText().toString().trim().length() >=8){
                    btnLogin.setBtnColor("登录", "#3F81FB");
                } else{
                    btnLogin.setBtnColor("登录", "#7FC1FE");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        userTelCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The SMS-form test: an 11-character phone and exactly 6 trimmed characters of
                // code; for example, a 5-character code keeps the second colour.
                if ("1".equals(loginMethod) && userTelCode.getText().toString().trim().length() == 11 && userPasswordCode.getText().toString().trim().length() == 6){
                    btnLogin.setBtnColor("登录", "#3F81FB");
                } else{
                    btnLogin.setBtnColor("登录", "#7FC1FE");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        userPasswordCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the userTelCode watcher so that edits to either SMS-form field update
                // the colour.
                if ("1".equals(loginMethod) && userTelCode.getText().toString().trim().length() == 11 && userPasswordCode.getText().toString().trim().length() == 6){
                    btnLogin.setBtnColor("登录", "#3F81FB");
                } else{
                    btnLogin.setBtnColor("登录", "#7FC1FE");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnGetSessionCode:
                if (userTelCode.getText().toString().trim().equals("")) {
                    builder.show("请输入手机号", StrUtils.toast3Time);
                } else{
                    if (!NetIsOK(this)) {
                        builder.show(StrUtils.netIsUnAvalible ,StrUtils.toast3Time);
                        return;
                    }
                    // The button is disabled before the request so repeated taps cannot send more.
                    // Every failure path in getSessionCode enables it again; on success it stays
                    // disabled until the countdown ends.
                    btnGetSessionCode.setEnabled(false);
                    getSessionCode();
                }
                break;
            case R.id.btnLogin:
                // In SMS mode the checks run in order: empty phone, phone length not 11, empty
                // code, code shorter than 6. The first failing check shows its toast and nothing
                // is sent. The code length is checked untrimmed but sent trimmed.
                if ("1".equals(loginMethod)) {
                    if ("".equals(userTelCode.getText().toString().trim())) {
                        builder.show("请输入手机号码",StrUtils.toast3Time);
                    } else if (userTelCode.getText().toString().trim().length() != 11){
                        builder.show("手机号码位数有误", StrUtils.toast3Time);
                    } else if ("".equals(userPasswordCode.getText().toString())){
                        builder.show("请输入6位验证码", StrUtils.toast3Time);
                    } else if (userPasswordCode.getText().toString().length() < 6) {
                        builder.show("验证码位数有误", StrUtils.toast3Time);
                    } else{
                        if (!NetIsOK(this)) {
                            builder.show(StrUtils.netIsUnAvalible ,StrUtils.toast3Time);
                            return;
                        }
                        // startLoading comes before postData; every postData callback path ends
                        // with either loadingSuccessful or loadingFailed.
                        btnLogin.startLoading();
                        postData(userTelCode.getText().toString().trim(), userPasswordCode.getText().toString().trim());
                    }
                } else {
                    if (userTel.getText().toString().trim().equals("")) {
                        builder.show("请输入手机号码",StrUtils.toast3Time);
                    } else if (userTel.getText().toString().trim().length() != 11){
                        builder.show("请输入正确手机号码", StrUtils.toast3Time);
                    } else if (userPassword.getText().toString().trim().equals("")) {
                        builder.show("请输入密码,包含大小写字母、数字", StrUtils.toast3Time);
                    } else if (userPassword.getText().toString().trim().length() <8) {
                        builder.show("请输入密码,包含大小写字母、数字", StrUtils.toast3Time);
                    } else if (!PubMethod.checkPassword(userPassword.getText().toString().trim())) {
                        builder.show("请输入密码,包含大小写字母、数字", StrUtils.toast3Time);
                    }  else {
                        if (!NetIsOK(this)) {
                            builder.show(StrUtils.netIsUnAvalible ,StrUtils.toast3Time);
                            return;
                        }
                        btnLogin.startLoading();
                        postData(userTel.getText().toString().trim(), userPassword.getText().toString().trim());
                    }
                }
                break;
            case R.id.findPassword:
                startActivity(new Intent(this, FindPasswordActivity.class));
                break;
            case R.id.login_code_t:
                // loginMethod decides which form the login button reads and which of the code or
                // password keys postData fills; the rest only restyles the two tabs and swaps the
                // visible form.
                loginMethod = "1";
                loginCodeT.setBackground(getResources().getDrawable(R.drawable.login_code_check_bc));
                loginCodeT.setTextColor(getResources().getColor(R.color.white));
                loginPassT.setBackground(getResources().getDrawable(R.drawable.login_pass_bc));
                loginPassT.setTextColor(getResources().getColor(R.color.color_CCCCCC));
                loginCodeL.setVisibility(View.VISIBLE);
                loginPassL.setVisibility(View.GONE);
                break;
            case R.id.login_pass_t:
                loginMethod = "2";
                loginCodeT.setBackground(getResources().getDrawable(R.drawable.login_code_bc));
                loginCodeT.setTextColor(getResources().getColor(R.color.color_CCCCCC));
                loginPassT.setBackground(getResources().getDrawable(R.drawable.login_pass_check_bc));
                loginPassT.setTextColor(getResources().getColor(R.color.white));
                loginCodeL.setVisibility(View.GONE);
                loginPassL.setVisibility(View.VISIBLE);
                break;


            case R.id.passwordState:
                // Toggles between plain and masked text and swaps the eye icon to match.
                if (!isVisable) {
                    isVisable = true;
                    userPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordState.setBackgroundResource(R.mipmap.login__open);
                } else {
                    isVisable = false;
                    userPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordState.setBackgroundResource(R.mipmap.login__close);
                }
                break;
            case R.id.textRegister:
                if (!NetIsOK(this)) {
                    builder.show(StrUtils.netIsUnAvalible ,StrUtils.toast3Time);
                    return;
                }
                // With no mobile saved from an earlier registration attempt, registration starts
                // fresh with Sesssionstate "1" and the three photo flags false. Otherwise the
                // server is asked where that registration stands, and the loader stays up until
                // the callback hides it.
                if (StrUtils.userInFormation.getString("mobile","").equals("")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Sesssionstate", "1");
                    bundle.putBoolean("idCardFace",false);
                    bundle.putBoolean("idCardGuoHui",false);
                    bundle.putBoolean("userImg",false);
                    Intent intent = new Intent(this, RegisterNewActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    mkLoader.setVisibility(View.VISIBLE);
                    getTelPhoneState(StrUtils.userInFormation.getString("mobile",""));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two back presses within 2000 ms exit the app: presses at 0 and 1500 ms exit, while
            // presses at 0 and 2500 ms only show the toast again. Returning true consumes the key,
            // so the activity is not finished by the default handling.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
                mExitTime = System.currentTimeMillis();
            } else {
                closeApp();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes the tracked activities through both AppManager paths, then this one.
     */
    private void closeApp() {
        AppManager.finishAllActivity();
        appManager.exitFragmetactivitys();
        finish();
    }

    /**
     * 登陆成功，跳转主界面
     */
    @Override
    public void finishActivity() {
        // The flag is set before navigating, so MainActivity sees it once it opens.
        StrUtils.ifRefreshData = true;
        goToActivity(MainActivity.class);
        finish();
    }

    /**
     * 登陆请求
     * @param tel 手机号
     * @param credential 登陆凭证 验证码/密码
     *
     */
    private void postData(final String tel, String credential) {
        // Both the code and password keys are always present, with the one not in use left empty;
        // the four phone and position fields are also sent empty. tel is final because the success
        // callback stores it.
        Map<String, String> map = new HashMap<>();
        map.put("mobile", tel);
        
        if ("1".equals(loginMethod)) {
            map.put("code", credential);
            map.put("password", "");
        } else {
            map.put("code", "");
            map.put("password", credential);
        }
        
        map.put("phone_system", "");
        map.put("phone_system_v", "");
        map.put("position", "");
        map.put("position_la", "");
        JSONObject dataBean = new JSONObject(map);
        // Both arguments come from the same toString output: the first is the Base64 of its bytes,
        // the second its MD5.
        Call<String> call = MyApplication.apiService.login(Base64Encoder.encode(dataBean.toString().getBytes()), PubMethod.getMD5(dataBean.toString()));
        //异步请求
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // getOne holds the Base64 payload and getTwo its MD5. The payload is decoded into
                // LoginBean only when the MD5 of the decoded text equals getTwo; otherwise the
                // reply is treated as a failure.
                BaseBean baseBean = gson.fromJson(response.body(), BaseBean.class);
                if (response.body() != null && baseBean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(baseBean.getOne())))) {
                    //解密
                    LoginBean loginBean = gson.fromJson(Base64Decoder.decode(baseBean.getOne()), LoginBean.class);
                    // Codes 240, 241, 243 and 244 each show their own message, and any other code
                    // shows the generic retry message; every non-200 path ends the button's
                    // loading with loadingFailed.
                    if (loginBean.getResult() == 200) {
                        //成功响应
                        //暂存手机号、token、userId
                        editor.putString(StrUtils.userTel, tel);
                        // On 200, the tel passed in, the token, the employee id (stored under both
                        // userId and employee_id), the name and the photo are written and
                        // committed synchronously before loadingSuccessful.
                        editor.putString(StrUtils.userToken, loginBean.getToken());
                        editor.putString(StrUtils.userId, loginBean.getEmployee_id());
                        editor.putString(StrUtils.userName, loginBean.getName());
                        editor.putString(StrUtils.userPhoto,loginBean.getPhoto());
                        editor.putString(StrUtils.employee_id,loginBean.getEmployee_id());
                        editor.commit();
                        btnLogin.loadingSuccessful();
                    } else if (loginBean.getResult() == 240) {
                        //failed
                        btnLogin.loadingFailed();
                        builder.show("此账号未注册", StrUtils.toast3Time);
                    } else if (loginBean.getResult() == 241) {
                        //failed
                        btnLogin.loadingFailed();
                        builder.show("此账号审核中",StrUtils.toast3Time);
                    } else if (loginBean.getResult() == 243) {
                        //failed
                        btnLogin.loadingFailed();
                        builder.show("密码错误",StrUtils.toast3Time);
                    } else if (loginBean.getResult() == 244) {
                        //failed
                        btnLogin.loadingFailed();
                        builder.show("此账号已被冻结", StrUtils.toast3Time);
                    } else {
                        //failed
                        builder.show("登录失败,请稍后重试", StrUtils.toast3Time);
                        btnLogin.loadingFailed();
                    }
                } else {
                    builder.show("登录失败,请稍后重试", StrUtils.toast3Time);
                    btnLogin.loadingFailed();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure shows the same retry message and takes the button out of its
                // loading state.
                builder.show("登录失败,请稍后重试", StrUtils.toast3Time);
                btnLogin.loadingFailed();
            }
        });
    }
    
    /**
     * 查询手机状态
     */
    private void getTelPhoneState(final String tel) {
        // Sends the mobile plus the registration fields saved earlier in userInFormation; a key
        // that was never saved goes as an empty string.
        Map<String, String> map = new HashMap<>();
        map.put("mobile", tel);
        map.put("cert_number", StrUtils.userInFormation.getString("cert_number",""));
        map.put("idcard", StrUtils.userInFormation.getString("idcard",""));
        map.put("name", StrUtils.userInFormation.getString("name",""));
        map.put("sex",StrUtils.userInFormation.getString("sex",""));
        map.put("company_id", StrUtils.userInFormation.getString("company_id",""));
        
        JSONObject dataBean = new JSONObject(map);
        Call<String> call = MyApplication.apiService.getPhoneState(Base64Encoder.encode(dataBean.toString().getBytes()), PubMethod.getMD5(dataBean.toString()));
        //异步请求
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                BaseBean baseBean = gson.fromJson(response.body(), BaseBean.class);
                if (response.body() != null && baseBean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(baseBean.getOne())))) {
                    Log.i("dataBean----", Base64Decoder.decode(baseBean.getOne()) + "sssss");
                    //解密
                    TelphoneStateBean telphoneStateBean = gson.fromJson(Base64Decoder.decode(baseBean.getOne()), TelphoneStateBean.class);
                    // The loader is hidden once a verified reply has been parsed; each other path
                    // below hides it as well.
                    mkLoader.setVisibility(View.GONE);

                    if (telphoneStateBean.getResult() == 200) {
                        //成功响应
                        //判断是否有用户头像
                        if (telphoneStateBean.getInfo() != null && ! telphoneStateBean.getInfo().equals("null") && ! telphoneStateBean.getInfo().equals("") && ! telphoneStateBean.getInfo().equals("{}")) {
                            // The head photo is saved as userHeadLoadPath only when info is
                            // present and its photo is non-null, not "null" and not empty.
                            if (telphoneStateBean.getInfo().getPhoto() != null && ! telphoneStateBean.getInfo().getPhoto().equals("null") && ! telphoneStateBean.getInfo().getPhoto().equals("")) {
                                userInFormationEditor.putString("userHeadLoadPath",telphoneStateBean.getInfo().getPhoto());
                                userInFormationEditor.commit();
                            }
                        }
                        // Statuses 20 to 70 in steps of ten each open RegisterNewActivity with
                        // that number as Sesssionstate; for example, 40 sends "40".
                        if (telphoneStateBean.getEmployee_status() == 20) {
                            state = "20";
                            Bundle bundle = new Bundle();
                            bundle.putString("Sesssionstate", state);
                            Intent intent = new Intent(LoginActivity.this, RegisterNewActivity.class);
                            intent.putExtras(bundle);
                            LoginActivity.this.startActivity(intent);
                        } else if (telphoneStateBean.getEmployee_status() == 30) {
                            state = "30";
                            Bundle bundle = new Bundle();
                            bundle.putString("Sesssionstate", state);
                            Intent intent = new Intent(LoginActivity.this, RegisterNewActivity.class);
                            intent.putExtras(bundle);
                            LoginActivity.this.startActivity(intent);
                        } else if (telphoneStateBean.getEmployee_status() == 40) {
                            state = "40";
                            Bundle bundle = new Bundle();
                            bundle.putString("Sesssionstate", state);
                            Intent intent = new Intent(LoginActivity.this, RegisterNewActivity.class);
                            intent.putExtras(bundle);
                            LoginActivity.this.startActivity(intent);
                        } else if (telphoneStateBean.getEmployee_status() == 50) {
                            state = "50";
                            Bundle bundle = new Bundle();
                            bundle.putString("Sesssionstate", state);
                            Intent intent = new Intent(LoginActivity.this, RegisterNewActivity.class);
                            intent.putExtras(bundle);
                            LoginActivity.this.startActivity(intent);
                        }  else if (telphoneStateBean.getEmployee_status() == 60) {
                            state = "60";
                            Bundle bundle = new Bundle();
                            bundle.putString("Sesssionstate", state);
                            Intent intent = new Intent(LoginActivity.this, RegisterNewActivity.class);
                            intent.putExtras(bundle);
                            LoginActivity.this.startActivity(intent);
                        } else if (telphoneStateBean.getEmployee_status() == 70) {
                            state = "70";
                            Bundle bundle = new Bundle();
                            bundle.putString("Sesssionstate", state);
                            Intent intent = new Intent(LoginActivity.this, RegisterNewActivity.class);
                            intent.putExtras(bundle);
                            LoginActivity.this.startActivity(intent);
                        } else if (telphoneStateBean.getEmployee_status() == 100 || telphoneStateBean.getEmployee_status() == 1 || telphoneStateBean.getEmployee_status() == 0) {
                            //该状态重新注册,清除用户暂存信息
                            state = "1";
                            // Statuses 100, 1 and 0 set state "1" and call clearData, which wipes
                            // the saved registration data and then opens registration itself. Any
                            // other status opens registration with "1" but keeps the saved data.
                            clearData();
                        } else {
                            state = "1";
                            Bundle bundle = new Bundle();
                            bundle.putString("Sesssionstate", state);
                            Intent intent = new Intent(LoginActivity.this, RegisterNewActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }

                    } else {
                        builder.show("数据读取失败,请稍后重试", StrUtils.toast3Time);
                        mkLoader.setVisibility(View.GONE);
                    }
                } else {
                    builder.show("数据读取失败,请稍后重试", StrUtils.toast3Time);
                    mkLoader.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                builder.show("数据读取失败,请稍后重试", StrUtils.toast3Time);
                mkLoader.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Wipes the same registration keys as clearData and commits, then submits a login with the
     * password-form fields; postData still picks the code or password key from loginMethod.
     */
    private void clearData02() {
        //清除暂存的用户注册信息,然后重新登录
        userInFormationEditor.putString("mobile","");
        userInFormationEditor.putString("cert_number","");
        userInFormationEditor.putString("idcard","");

        userInFormationEditor.putString("GSLX","");
        userInFormationEditor.putString("GSLXTYPE","");
        userInFormationEditor.putString("sSGS","");
        userInFormationEditor.putString("company_id","");
        userInFormationEditor.putString("Company_tree","");
        userInFormationEditor.putString("Area_id","");

        userInFormationEditor.putString("birthday","");
        userInFormationEditor.putString("nation","");
        userInFormationEditor.putString("sex","");
        userInFormationEditor.putString("name","");
        userInFormationEditor.putString("Join_company_time","");
        userInFormationEditor.putString("Political","");
        userInFormationEditor.putString("byxx","");
        userInFormationEditor.putString("Education","");
        userInFormationEditor.putString("xzdz","");
        userInFormationEditor.putBoolean("ifLockIDFace",false);
        userInFormationEditor.putString("IdCardFacePath","");
        userInFormationEditor.putBoolean("ifLockIDGuoHui",false);
        userInFormationEditor.putBoolean("ifTakePhoto",false);
        userInFormationEditor.putString("IdCardGuoHuiPath","");
        userInFormationEditor.putString("userHeadLoadPath","");
        userInFormationEditor.commit();
        postData(userTel.getText().toString().trim(), userPassword.getText().toString().trim());
    }

    /**
     * Sets every saved registration string to empty and the photo flags to false, committing
     * before RegisterNewActivity starts with the current state, so reads on that screen find them
     * cleared.
     */
    private void clearData() {
        //清除暂存的用户注册信息,然后进入注册页
        userInFormationEditor.putString("mobile","");
        userInFormationEditor.putString("cert_number","");
        userInFormationEditor.putString("idcard","");

        userInFormationEditor.putString("GSLX","");
        userInFormationEditor.putString("GSLXTYPE","");
        userInFormationEditor.putString("sSGS","");
        userInFormationEditor.putString("company_id","");
        userInFormationEditor.putString("Company_tree","");
        userInFormationEditor.putString("Area_id","");

        userInFormationEditor.putString("birthday","");
        userInFormationEditor.putString("nation","");
        userInFormationEditor.putString("sex","");
        userInFormationEditor.putString("name","");
        userInFormationEditor.putString("Join_company_time","");
        userInFormationEditor.putString("Political","");
        userInFormationEditor.putString("byxx","");
        userInFormationEditor.putString("Education","");
        userInFormationEditor.putString("xzdz","");
        userInFormationEditor.putBoolean("ifLockIDFace",false);
        userInFormationEditor.putString("IdCardFacePath","");
        userInFormationEditor.putBoolean("ifLockIDGuoHui",false);
        userInFormationEditor.putBoolean("ifTakePhoto",false);
        userInFormationEditor.putString("IdCardGuoHuiPath","");
        userInFormationEditor.putString("userHeadLoadPath","");
        userInFormationEditor.commit();
        Bundle bundle = new Bundle();
        bundle.putString("Sesssionstate", state);
        Intent intent = new Intent(LoginActivity.this, RegisterNewActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 清除本地凭证
     */
    private void clearToken() {
        // Writes empty strings rather than removing keys, so later getString calls return ""
        // instead of their defaults; commit is synchronous.
        editor.putString(StrUtils.userTel, "");
        editor.putString(StrUtils.userToken, "");
        editor.putString(StrUtils.userId, "");
        editor.putString(StrUtils.userName, "");
        editor.putString(StrUtils.userPhoto, "");
        editor.commit();
    }

    private void getSessionCode() {
        Map<String, String> map = new HashMap<>();
        // Sends the trimmed phone from the SMS form together with the fixed values "employee" and
        // "login".
        map.put("phone", userTelCode.getText().toString().trim());
        map.put("class", "employee");
        map.put("method", "login");

        JSONObject dataBean = new JSONObject(map);
        Log.i("heheh ","senddataBean-----" + dataBean.toString());
        Log.i("heheh ","senddataBean-----" + Base64Encoder.encode(dataBean.toString().getBytes()) + "    " + PubMethod.getMD5(dataBean.toString()));
        Call<String> call = MyApplication.apiService.getSessionCode(Base64Encoder.encode(dataBean.toString().getBytes()), PubMethod.getMD5(dataBean.toString()));
        //异步请求
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Stricter than the other callbacks: a successful HTTP status, no error body, a
                // non-null body and code 200 are all required before parsing.
                if (response.isSuccessful() && response.errorBody() == null && response.body() != null && response.code() == 200) {
                    Log.i("sessionCode---", response.body() + "");
                    BaseBean baseBean = gson.fromJson(response.body(), BaseBean.class);
                    if (baseBean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(baseBean.getOne())))) {
                        Log.i("dataBean-----", Base64Decoder.decode(baseBean.getOne()));
                        GetSessionCodeBean getSessionCodeBean = gson.fromJson(Base64Decoder.decode(baseBean.getOne()), GetSessionCodeBean.class);
                        if (getSessionCodeBean.getResult() == 200) {
                            //获取验证码成功
                            builder.show("验证码已下发至您的手机", StrUtils.toast4Time);

                            //开始倒计时
                            timeLenght = getSessionCodeBean.getTime()*1000;

                            // initTimer must run first: it copies timeLenght into time and creates
                            // a new Timer and TimerTask, because a cancelled Timer or a used
                            // TimerTask cannot be scheduled again.
                            initTimer();
                            btnGetSessionCode.setText(textafter + timeLenght/1000 + "s");
                            btnGetSessionCode.setTextColor(Color.parseColor("#FF4F59"));
                            btnGetSessionCode.setEnabled(false);
                            // The first tick fires immediately and the rest follow every 1000 ms.
                            countdownTimer.schedule(countdownTask, 0, 1000);
                        } else if (getSessionCodeBean.getResult() == 202) {
                            btnGetSessionCode.setEnabled(true);
                            builder.show("手机号不存在", StrUtils.toast3Time);
                        }  else {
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
     * TimerTask.run executes on the Timer's own thread, so it only posts here. This Handler is
     * built with the no-argument constructor while the activity is constructed on the main thread,
     * so button updates run on the main thread.
     */
    @SuppressLint("HandlerLeak")
    Handler countdownHandler = new Handler()    //接收到消息后处理
    {
        @Override
        public void handleMessage(Message msg) {
            // Trace for time = 60000: the first tick shows 60s and leaves 59000. The tick that
            // shows 0s leaves -1000, which is below 0, so the label, colour and enabled state are
            // restored and the timer stops. That makes 61 ticks over about 60 seconds.
            btnGetSessionCode.setText(textafter + time / 1000 + "s");
            time = time - 1000;
            if (time <0) {
                btnGetSessionCode.setEnabled(true);
                btnGetSessionCode.setText(textbefore);
                btnGetSessionCode.setTextColor(Color.parseColor("#0084FF"));
                clearTimer();
            }
        }

    };

    /**
     * 定时器
     */
    private void initTimer() {
        time = timeLenght;
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // The message's what value of 1 is not read; only the arrival of the message
                // matters.
                countdownHandler.sendEmptyMessage(1);
            }
        };
    }

    /**
     * 停用计时器
     */
    private void clearTimer() {
        // The null checks let clearTimer run from both the last tick and onDestroy, even when no
        // countdown was ever started; the fields are nulled so a second call does nothing.
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = null;
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown before destruction so no ticks keep posting updates to this
        // activity's button after it is gone.
        clearTimer();
        super.onDestroy();
    }
}
