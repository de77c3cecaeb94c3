/*
 * Changes the account's phone number in two server calls: the get-code button asks the server to
 * send an SMS code to the new number, and the submit button sends the number, the typed code, the
 * stored token and the employee id. Both requests send a JSON map as Base64 text plus the MD5 of
 * the plain JSON. Both replies are accepted only when their MD5 field matches the decoded payload.
 * A successful code request starts a Timer whose ticks go through a Handler, which counts the
 * get-code button down on the UI thread. finishActivity, the LoadingFinishInterface callback,
 * empties the stored user fields and opens the login screen.
 */
package com.sollatix.jbxg.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
 * Serves as the click listener for the get-code and submit buttons, and as the
 * LoadingFinishInterface that receives finishActivity.
 */
public class ChangeTelActivity extends BaseActivity implements View.OnClickListener,LoadingFinishInterface{
    private boolean telNumberFlag=false;//判读手机号码输入框是否输入正确
    private boolean sessionCodeFlag=false;//判断验证码输入框是否输入正确
    private boolean passwordStateFlag=false;//判断密码输入框是否输入正确
    private  boolean surePasswordStateFlag=false;//判断确认密码框是否输入正确
    public Gson gson = new Gson();//初始化解析数据Gson
    /**
     * Editor over the user-token preferences; it is opened in initView and committed only in
     * finishActivity.
     */
    private SharedPreferences.Editor editor;//用户信息处理
    private RelativeLayout   relBack;//返回上一层按钮
    private TextView textTitle;//标题文字
    /**
     * Code lifetime in milliseconds, taken from the server reply (seconds × 1000) and copied into
     * time when a countdown starts.
     */
    private long timeLenght;//验证码失效时间
    private View  register01View01;//一
    private View  register01View02;//二
    private View  register01View03;//三
    private View  register01View04;//四
    private View  register01View05;//五
    private TextView  btnGetSessionCode;//获取验证码按钮文字
    private EditText  SessionCode;//验证码 编辑框
    private EditText  telPhoneNumber;//手机号码 编辑框
    private EditText  telPassword;//密码 编辑框
    private EditText  telSuPassword;//确认密码 编辑框
    private LoadingButton btnLogin;//登录按钮
    /**
     * Milliseconds left in the running countdown; the Handler shows it as whole seconds and lowers
     * it by 1000 on each tick.
     */
    private long time;//使用Timer时的变量
    /**
     * The Timer and its task exist only while a countdown runs; clearTimer cancels both and sets
     * them back to null.
     */
    private Timer timer;//使用Timer时的变量
    private TimerTask timerTask;//使用TimerTask时的变量
    /**
     * textafter is put before the remaining seconds during the countdown, and textbefore restores
     * the idle label.
     */
    private String textafter = "重新获取";//获取验证码变量
    private String textbefore = "获取验证码";//获取验证码变量







    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up every view by id
        // inside it.
        setContentView(R.layout.change_tel_activity);
        initView();
        setTitleName("更换手机");
        setBtnBack();
        initView();

    }
    @Override
    protected void initView() {
        // The preferences object is stored in the static StrUtils.spUserToken field, and editor
        // writes to that same preferences file.
        StrUtils.spUserToken = getSharedPreferences(StrUtils.USERTOKENID, Context.MODE_PRIVATE);//设置用户信息存储
        editor = StrUtils.spUserToken.edit();//用户信息处理
        register01View01=findViewById(R.id.register01View01);//一
        register01View02=findViewById(R.id.register01View02);//二
        register01View03=findViewById(R.id.register01View03);//三
        register01View04=findViewById(R.id.register01View04);//四
        register01View05=findViewById(R.id.register01View05);//五
        btnGetSessionCode=(TextView)findViewById(R.id.btnGetSessionCode);//获取验证码按钮文字
        SessionCode=(EditText)findViewById(R.id.SessionCode);//验证码 编辑框
        telPhoneNumber=(EditText)findViewById(R.id.telPhoneNumber);//手机号码 编辑框
        telPassword=(EditText)findViewById(R.id.telPassword);//密码 编辑框
        telSuPassword=(EditText)findViewById(R.id.telSuPassword);//确认密码 编辑框
        // The submit button is a LoadingButton. Its startLoading, loadingSuccessful and
        // loadingFailed calls, made from onClick and postData, drive its animation.
        btnLogin=(LoadingButton)findViewById(R.id.btnSession01);//登录按钮
        btnGetSessionCode.setOnClickListener(this);//获取验证码
        btnLogin.setOnClickListener(this);//登录按钮
        //手机号码方法
        telPhoneNumber.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });
        //验证码方法
        SessionCode.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });
        //密码方法
        telPassword.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });
        //验证密码方法
        telSuPassword.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            public void afterTextChanged(Editable s) {
            }
        });

    }
    @Override
    public void onClick(View v) {
        // Clicks are routed by view id; initView registers only the get-code button and the submit
        // button.
        switch (v.getId()) {
            case R.id.btnGetSessionCode://获取验证码
                // A code request needs only a non-empty trimmed number and a network. The
                // 11-character check applies to submit alone, so a shorter number still reaches
                // the server here.
                if(telPhoneNumber.getText().toString().trim().equals("")){
                    telNumberFlag=true;
                    builder.show("请输入手机号", StrUtils.toast3Time);
                }else{
                    if(!NetIsOK(this)){
                        builder.show(StrUtils.netIsUnAvalible, StrUtils.toast3Time);
                    } else {
                        // The button is disabled before the request so a second tap cannot send a
                        // duplicate. Every failure branch in getSessionCode enables it again,
                        // while success keeps it off until the countdown ends.
                        btnGetSessionCode.setEnabled(false);//获取按钮不可用
                        getSessionCode();//获取验证码方法
                    }
                }
                break;
            case R.id.btnSession01://点击提交
                if(telPhoneNumber.getText().toString().trim().equals("")){//手机号码为空
                    telNumberFlag=true;
                    builder.show("请输入手机号", StrUtils.toast3Time);
                }else {
                    // Length is measured after trim, so " 12345678901 " counts as 11 characters;
                    // the characters are not checked to be digits.
                    if(telPhoneNumber.getText().toString().trim().length()!=11){//手机号码去空格长度不是11位
                        telNumberFlag=true;
                        builder.show("手机号码位数有误", StrUtils.toast3Time);
                    } else {
                        // Only emptiness is checked here; whether the code is right is left to the
                        // server's reply in postData.
                        if(SessionCode.getText().toString().equals("")){//验证码输入框为空
                            sessionCodeFlag=true;
                            builder.show("请输入6位验证码", StrUtils.toast3Time);
                        }else{
                            // startLoading has to come before postData, because every outcome of
                            // postData ends the animation with loadingSuccessful or loadingFailed.
                            btnLogin.startLoading();//开始加载动画
                            postData();//提交信息到后台
                        }
                    }
                }
                break;
            default:
                break;
        }
    }


    /*********************获取验证码**************************/
    private void getSessionCode() {
        // Request body: the trimmed new number, a fixed class and method pair, and the employee id
        // from getUserEmployId.
        Map<String, String> map = new HashMap<String, String>();
        map.put("phone", telPhoneNumber.getText().toString().trim());
        map.put("class", "employee");
        map.put("method", "changemobile");
        map.put("employee_id", getUserEmployId());
        JSONObject jsonObject = new JSONObject(map);
        // The same JSON string goes out twice: Base64-encoded as the first argument and as its MD5
        // digest in the second.
        MyApplication.apiService.getSessionCode(Base64Encoder.encode(jsonObject.toString().getBytes()), PubMethod.getMD5(jsonObject.toString())).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only an HTTP 200 with a body and no error body is parsed; any other response
                // gets the retry message.
                if (response.isSuccessful() && response.errorBody() == null && response.body() != null && response.code() == 200) {
                    //网络解析正常
                    BaseBean basebean = gson.fromJson(response.body(), BaseBean.class);
                    // The reply's field two must equal the MD5 of field one after Base64 decoding;
                    // a mismatch is handled like a failed request.
                    if (basebean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(basebean.getOne())))) {
                        GetSessionCodeBean mGetSessionCodeBean = gson.fromJson(Base64Decoder.decode(basebean.getOne()), GetSessionCodeBean.class);
                        if (mGetSessionCodeBean.getResult() == 200) {//请求成功
                            builder.show("验证码已下发至您的手机", StrUtils.toast4Time);
                            // The server gives the lifetime in seconds: a time of 60 becomes 60000
                            // ms here, and the label starts as 重新获取60s.
                            timeLenght = mGetSessionCodeBean.getTime() * 1000;//秒转换为毫秒
                            initTimer();//计时开始
                            btnGetSessionCode.setText(textafter+timeLenght/1000+"s");//改变按钮样式
                            btnGetSessionCode.setTextColor(Color.parseColor("#FF4F59"));//改变按钮文字颜色
                            btnGetSessionCode.setEnabled(false);//获取按钮不可用
                            // With delay 0 and period 1000, the first tick runs at once and then
                            // one runs each second. Each tick only posts message 1 to handler,
                            // because views may only be changed on the UI thread.
                            timer.schedule(timerTask, 0, 1000);//时间开始计算

                        } else {//请求失败
                            // Results 203 and 201 also call loadingFailed on the submit button,
                            // which the other failure branches here do not touch.
                            if (mGetSessionCodeBean.getResult() == 203) {
                                btnGetSessionCode.setEnabled(true);//获取可用
                                btnLogin.loadingFailed();
                                builder.show("修改密码输入手机号是登录手机号", StrUtils.toast3Time);
                            } else if (mGetSessionCodeBean.getResult() == 201) {//手机号码已存在
                                btnGetSessionCode.setEnabled(true);//获取可用
                                btnLogin.loadingFailed();
                                builder.show("手机号已存在", StrUtils.toast3Time);
                            } else {
                                btnGetSessionCode.setEnabled(true);//获取可用
                                builder.show("验证码获取失败,请稍后重试", StrUtils.toast3Time);
                            }
                        }
                    } else {//data解析失败
                        btnGetSessionCode.setEnabled(true);//获取可用
                        builder.show("验证码获取失败,请稍后重试", StrUtils.toast3Time);
                    }
                } else {//网络请求失败
                    btnGetSessionCode.setEnabled(true);//获取可用
                    builder.show("验证码获取失败,请稍后重试", StrUtils.toast3Time);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                //网络请求失败
                btnGetSessionCode.setEnabled(true);//获取可用
                builder.show("验证码获取失败,请稍后重试", StrUtils.toast3Time);
            }
        });
    }
    /*********************************************
     * 初始化计时器
     ****************************************************/
    private void initTimer() {
        // Resets the countdown from timeLenght and builds a fresh Timer and task. The caller
        // schedules the task after setting the first label.
        time = timeLenght;
        timer = new Timer();//与clearTimer()配对
        timerTask = new TimerTask() {
            public void run() {
                // Runs on the Timer's background thread, so it hands the work to the UI-thread
                // handler instead of touching the button.
                handler.sendEmptyMessage(1);
            }
        };
    }
    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there. It
     * ignores msg.what and treats every message as one countdown tick.
     */
    @SuppressLint("HandlerLeak")

    Handler handler = new Handler() {//这个方法改变 button的内容
        @Override
        public void handleMessage(Message msg) {
            // Trace for 60000 ms: the first tick shows 60s and leaves 59000, and the 60th shows 1s
            // and leaves 0. The 61st shows 0s and drops time to -1000, so the branch below
            // restores the idle label straight away, about 60 seconds after the start.
            btnGetSessionCode.setText(textafter+time/1000+"s");//秒后可重试
            time -= 1000;
            // Because the test is < 0, the 0 ms tick still runs, and the reset happens one tick
            // after the label reaches 1s.
            if (time < 0) {
                btnGetSessionCode.setEnabled(true);//设置按钮可用
                btnGetSessionCode.setText(textbefore);
                btnGetSessionCode.setTextColor(Color.parseColor("#0084FF"));
                clearTimer();//清除定时器
            }
        }
    };

    /*************************************************
     * 清除定时器
     *****************************************************/
    private void clearTimer() {
        // The null checks let this run from the handler and again from onDestroy without error.
        if (timerTask != null) {//清除TimerTask
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {//清除Timer
            // Cancelling the Timer ends its thread and stops any later runs of the scheduled task.
            timer.cancel();
        }
        timer = null;
    }

    @Override
    protected void onDestroy() {
        // Stops a running countdown before the activity goes away, so the Timer thread stops
        // posting ticks to this screen's handler.
        clearTimer();
        super.onDestroy();
    }

    /*************************************************
     * 发送信息到后台
     *****************************************************/
    private void postData() {
        Map<String, String> map = new HashMap<String, String>();//传递总参数
        // Unlike the code request, this one carries the session token, takes employee_id from
        // getUserId_2 and sends the number under the key mobile instead of phone.
        map.put("mobile", telPhoneNumber.getText().toString().trim());
        map.put("code", SessionCode.getText().toString().trim());
        map.put("token", getUserToken());
        map.put("employee_id",getUserId_2());//用户id
        JSONObject jsonObject = new JSONObject(map);
        MyApplication.apiService.changeTel(Base64Encoder.encode(jsonObject.toString().getBytes()), PubMethod.getMD5(jsonObject.toString())).enqueue(new Callback<String>() {//里面的参数 一个是调用接口内容 一个是返回数据
            @Override
            public void onResponse(Call<String> call, Response<String> response) {//请求后 得到返回的数据
                // Only success and a non-null body are checked here; the code request also checks
                // the status code and the error body.
                if (!response.isSuccessful() || response.body() == null) {//网络请求失败
                    btnLogin.loadingFailed();//结束加载动画
                    builder.show("修改失败,请稍后重试", StrUtils.toast3Time);
                    return;
                }
                //解析
                Log.i("result---", response.body());
                // Same reply format as in getSessionCode: field one is the Base64 payload and
                // field two is its MD5.
                BaseBean basebean = gson.fromJson(response.body(), BaseBean.class);//验证令牌 BaseBean是验证令牌的bean
                Log.i("result---", Base64Decoder.decode(basebean.getOne()));
                Log.i("result---", response.body());
                Log.i("result---", PubMethod.getMD5(Base64Decoder.decode(basebean.getOne())));
                Log.i("result---", basebean.getTwo());
                if (basebean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(basebean.getOne())))) {
                    Log.i("result---", Base64Decoder.decode(basebean.getOne()));//data是返回数据的bean
                    LoginBean mLoginBean = gson.fromJson(Base64Decoder.decode(basebean.getOne()), LoginBean.class);//data是返回数据的bean
                    // Result 200 is the only branch that calls loadingSuccessful, and it shows no
                    // message. Every other result calls loadingFailed and shows a message for its
                    // code.
                    if (mLoginBean.getResult() == 200) {//修改成功
                        btnLogin.loadingSuccessful();//加载按钮动画结束
                    } else if (mLoginBean.getResult() == 240) {//未注册
                        btnLogin.loadingFailed();//结束加载动画
                        builder.show("此账号未注册", StrUtils.toast3Time);
                    } else if (mLoginBean.getResult() == 241) {//用户在审核中
                        btnLogin.loadingFailed();//结束加载动画
                        builder.show("此账号审核中", StrUtils.toast3Time);
                    } else if (mLoginBean.getResult() == 242) {//审核不通过
                        btnLogin.loadingFailed();//结束加载动画
                        builder.show("此账号审核未通过", StrUtils.toast3Time);
                    } else if (mLoginBean.getResult() == 244) {//已冻结
                        btnLogin.loadingFailed();//结束加载动画
                        builder.show("此账号已被冻结", StrUtils.toast3Time);
                    } else if (mLoginBean.getResult() == 201) {//手机号已经存在
                        btnLogin.loadingFailed();//结束加载动画
                        builder.show("手机号已存在", StrUtils.toast3Time);
                    } else {
                        btnLogin.loadingFailed();//加载按钮动画结束
                        builder.show("修改失败,请稍后重试", StrUtils.toast3Time);
                    }
                } else {
                    // A checksum mismatch gets the same generic message as an unknown result code.
                    builder.show("修改失败,请稍后重试", StrUtils.toast3Time);
                    btnLogin.loadingFailed();//加载按钮动画结束
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {//错误信息日志
                // Transport failures such as no connection or a timeout also end the animation, so
                // the button never stays stuck loading.
                btnLogin.loadingFailed();//结束加载动画
                builder.show("修改失败,请稍后重试", StrUtils.toast3Time);
            }
        });
    }
    /*************************************************
     * finishActivity
     *****************************************************/
    @Override
    public void finishActivity() {
        // Each stored user field is set to an empty string and committed synchronously before
        // LoginActivity opens. The device then keeps no phone number, token, id, name or photo
        // from the session that made the change.
        editor.putString(StrUtils.userTel, "");
        editor.putString(StrUtils.userToken, "");
        editor.putString(StrUtils.userId, "");
        editor.putString(StrUtils.userName, "");
        editor.putString(StrUtils.userPhoto,"");
        editor.commit();
        goToActivity(LoginActivity.class);
        // finish is called after goToActivity, so this screen closes once the login screen has
        // been requested.
        finish();
    }
}
