/*
 * Runs the splash screen and decides which screen opens next. On first launch a privacy dialog
 * must be accepted first. Then, if a network is up, the server is asked for the latest version;
 * otherwise a short countdown opens the main screen when a saved user token exists, or the login
 * screen when it does not. A newer server version code opens an update dialog, and its type
 * decides whether the update can be put off or whether declining closes the app. Timer ticks and
 * download progress reach the UI through two Handlers on the main thread, and the shared request
 * code, the type field and the newVersion flag link the permission callback and onResume back to
 * the update dialog.
 */
package com.sollatix.jbxg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mob.mobapm.proxy.URLConnectionInstrumentation;
import com.testin.agent.Bugout;
import com.sollatix.jbxg.base.AppManager;
import com.sollatix.jbxg.base.MyApplication;
import com.sollatix.jbxg.base64.Base64Decoder;
import com.sollatix.jbxg.base64.Base64Encoder;
import com.sollatix.jbxg.bean.BaseBean;
import com.sollatix.jbxg.bean.UpDataBean;
import com.sollatix.jbxg.tools.PubMethod;
import com.sollatix.jbxg.tools.StrUtils;
import com.sollatix.jbxg.ui.activity.LoginActivity;
import com.sollatix.jbxg.widget.FlikerProgressBar;
import com.sollatix.jbxg.widget.PrivacyDialog;
import com.sollatix.jbxg.widget.ToastDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 启动
 */

public class AppStartActivity extends Activity implements View.OnClickListener {
    /**
     * Splash duration in milliseconds; initTimer copies it into time, and the countdown handler
     * lowers that by 1000 on each tick.
     */
    private long timeLenght = 3 * 1000;//启动页面展示的时长
    public Gson gson = new Gson();
    private TimerTask timerTask;
    private Timer timer;
    /**
     * Milliseconds left in the current countdown; initTimer resets it and only the main-thread
     * countdown handler lowers it.
     */
    private long time;
    private TextView startIn;
    private Animation animation;
    /**
     * Update type from the server. "0" makes the update dialog cancelable and lets its "later"
     * button resume the countdown; any other value makes the dialog modal, and "later" then closes
     * the app.
     */
    private String upDataType;

    private String versonalUrl;
    private String versionCode;
    private String versionName;
    //动态权限
    private static String[] PERMISSIONS_GROUP = {
            "android.permission.READ_PHONE_STATE",
            "android.permission.READ_EXTERNAL_STORAGE",//读
            "android.permission.WRITE_EXTERNAL_STORAGE"//写
    };
    /**
     * Message codes sent from the download thread to mHandler: DOWN_UPDATE after each chunk read,
     * DOWN_OVER once a read returns no data.
     */
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    /**
     * saveFileName is built from this directory, and the download runnable and installApk both use
     * that one path.
     */
    private static final String savePath = "/sdcard/upJBXG/";
    private static final String saveFileName = savePath + "bxxsGLPT.apk";
    /**
     * Filled from the server reply during the version check; the dialog's download button and the
     * download runnable both read it, so it stays empty until a check succeeds.
     */
    private static String apkUrl = "";
    /**
     * Checked after each written chunk; once true, the download loop ends.
     */
    private boolean interceptFlag = false;
    /**
     * Last download percentage, written by the download thread and read by mHandler on the main
     * thread.
     */
    private static int progress;
    public static Thread downLoadThread;
    private Dialog noticeDialog;
    private FlikerProgressBar roundProgressbar;
    private RelativeLayout loadRelative;
    /**
     * Tells which permission request is being answered: "1" for the startup request, "2" for the
     * request made just before showing the update dialog.
     */
    private String type;
    private String updateMsg = "有最新的软件包哦，快下载吧~";
    ToastDialog.Builder builder = new ToastDialog.Builder(this);
    public static boolean isForeground = true;
    private ImageView imageViewZK;
    private AppManager appManager = new AppManager();
    private String showNoticeDialogStatus = "2"; //1-正在显示，2-没有显示
    /**
     * Both permission requests use this one code, so only the type field tells their results
     * apart.
     */
    private final int checkVersionCODE = 0x66;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.app_start_activity);
        // On API 23 and up, the permissions must be granted at run time, so crash reporting starts
        // only in onRequestPermissionsResult once all are granted. Below 23 they are granted at
        // install, so reporting starts here.
        if (Build.VERSION.SDK_INT >= 23) {
            type = "1";
            ActivityCompat.requestPermissions(this, PERMISSIONS_GROUP, checkVersionCODE);
        } else {
            Bugout.init(this, "YOUR_BUGOUT_APP_KEY", "");
        }
        imageViewZK = (ImageView) findViewById(R.id.imageViewZK);
        loadRelative = (RelativeLayout) findViewById(R.id.loadRelative);
        roundProgressbar = (FlikerProgressBar) findViewById(R.id.fikerProgressBar);
        roundProgressbar.setOnClickListener(this);
        animation = AnimationUtils.loadAnimation(this, R.anim.up_loadanimation);

        startIn = (TextView) findViewById(R.id.startIn);
        startIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is cleared first so that a pending tick cannot start a second
                // navigation after this one.
                clearTimer();
                // A missing or empty token means no saved login, so the login screen opens instead
                // of the main screen.
                if (getUserToken() != null && !getUserToken().equals("")) {
                    goToActivity(MainActivity.class);
                    finish();
                } else {
                    goToActivity(LoginActivity.class);
                    finish();
                }
            }
        });
        // 首次启动时先显示隐私协议，同意后再检查版本
        StrUtils.spUserToken = getSharedPreferences(StrUtils.USERTOKENID, Context.MODE_PRIVATE);

        // The preferences are stored in the shared StrUtils field that getUserToken reads, so this
        // must happen before any countdown or skip click routes the user. A missing is_first key
        // reads as false, so a fresh install shows the privacy dialog.
        boolean isFirst = StrUtils.spUserToken.getBoolean(StrUtils.is_first, false);

        // The flag is written only in the dialog's accept callback, so neither the version check
        // nor the countdown starts until the user accepts.
        if (!isFirst) {
            PrivacyDialog.show(AppStartActivity.this, new PrivacyDialog.ApplyCallBack() {
                @Override
                public void apply() {
                    SharedPreferences.Editor editor = StrUtils.spUserToken.edit();
                    editor.putBoolean(StrUtils.is_first, true);
                    editor.apply();
                    // Without a network the version check is skipped and the countdown starts at
                    // once, so the app still moves on when offline.
                    if (NetIsOK(AppStartActivity.this)) {
                        initUpDataVersion();
                    } else {
                        initTimer();
                    }
                }
            });
        } else {
            if (NetIsOK(AppStartActivity.this)) {
                initUpDataVersion();
            } else {
                initTimer();
            }
        }
    }

    /**
     * The task fires at once and then every second. Each run only posts a message, because
     * navigation must happen on the main thread. With time at 3000 the ticks leave 2000, 1000 and
     * then 0, so routing happens on the third tick, about two seconds after the start.
     */
    private void initTimer() {
        // After the skip button has finished the activity, a late version-check callback must not
        // schedule a second jump.
        if (isFinishing()) return; // 已点击跳过，不再重复跳转
        time = timeLenght;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                countdownHandler.sendEmptyMessage(1);
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * 清空定时器
     */
    private void clearTimer() {
        // Both references are checked for null, so this also works when no countdown is running;
        // afterwards initTimer can build a fresh timer.
        if (timerTask != null) {
            timerTask.cancel();//将原任务从队列中移除
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }


    /**
     * Built during construction on the main thread, so its messages run there. It ignores the
     * message code and counts every message as one elapsed second.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // For example, with 1000 left this tick reaches 0, which cancels the timer and routes
            // the user by the saved token.
            time -= 1000;
            if (time <= 0) {
                clearTimer();
                if (getUserToken() != null && !getUserToken().equals("")) {
                    goToActivity(MainActivity.class);
                    finish();
                } else {
                    goToActivity(LoginActivity.class);
                    finish();
                }
            }
        }
    };

    /**
     * Reads through the preferences assigned in onCreate and returns an empty string when no token
     * is stored.
     */
    public String getUserToken() {
        return StrUtils.spUserToken.getString(StrUtils.userToken, "");
    }

    /**
     * Opens the target screen without finishing this one; each caller calls finish itself.
     */
    public void goToActivity(Class<?> cls) {
        Intent goToNew = new Intent(AppStartActivity.this, cls);
        startActivity(goToNew);
    }


    /**
     * The request body is the JSON {"device":"Android"} encoded in Base64, sent with the MD5 of
     * the same JSON text, so both values must come from one string. The reply is a BaseBean whose
     * one field holds Base64-encoded JSON for an UpDataBean.
     */
    private void initUpDataVersion() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("device", "Android");
        JSONObject json = new JSONObject(map);
        MyApplication.apiService.upDataVersion(Base64Encoder.encode(json.toString().getBytes()), PubMethod.getMD5(json.toString()))
                .enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response != null) {
                            // An error body falls back to the countdown, so the user is not left
                            // on the splash screen.
                            if (response.errorBody() != null) {
                                initTimer();
                            } else {
                                final boolean success = response.isSuccessful();
                                if (success) {
                                    BaseBean baseBean = gson.fromJson(response.body(), BaseBean.class);
                                    UpDataBean upDataBean = gson.fromJson(Base64Decoder.decode(baseBean.getOne()), UpDataBean.class);
                                    Log.i("upDataBean-----", (Base64Decoder.decode(baseBean.getOne()) + "ssssss"));
                                    // Any result other than 200 is treated as no update available.
                                    if (upDataBean.getResult() == 200) {
                                        upDataType = upDataBean.getInfo().getType();
                                        versonalUrl = upDataBean.getInfo().getUpgrade_url();
                                        apkUrl = upDataBean.getInfo().getUpgrade_url();
                                        versionCode = upDataBean.getInfo().getVersion_code();
                                        versionName = upDataBean.getInfo().getVersion_name();
                                        // Compares integer version codes: installed 12 against
                                        // server "13" leads to the update dialog, while 13 against
                                        // "13" starts the countdown.
                                        if (getVersionCode(AppStartActivity.this) < Integer.valueOf(versionCode)) {
                                            // 获取状态描述
                                            if (upDataBean.getInfo() != null && upDataBean.getInfo().getRemark() != null && !upDataBean.getInfo().getRemark().equals("") && !upDataBean.getInfo().getRemark().equals("null")) {
                                                // The remark replaces the default message only when
                                                // it is present, not empty and not the text "null".
                                                updateMsg = upDataBean.getInfo().getRemark();
                                            }
                                            // Missing permissions are requested again with type
                                            // "2", and the dialog then opens from
                                            // onRequestPermissionsResult once all of them are
                                            // granted. If any is refused, no dialog appears.
                                            if (Build.VERSION.SDK_INT >= 23 && !getPermissionsResult(AppStartActivity.this, PERMISSIONS_GROUP)) {
                                                type = "2";
                                                ActivityCompat.requestPermissions(AppStartActivity.this, PERMISSIONS_GROUP, checkVersionCODE);
                                            } else {
                                                showNoticeDialog();
                                            }
                                        } else {
                                            initTimer();
                                        }
                                    } else {
                                        initTimer();
                                    }

                                }
                            }

                        }
                    }

                    // Failures of the call itself also fall back to the countdown.
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Log.i("upDataBean-----", (t.toString() + "ssssss"));
                        initTimer();
                    }
                });
    }

    /**
     * True only when an active network exists and reports itself available. A missing service, no
     * active network or any exception all give false.
     */
    public static boolean NetIsOK(Context cx) {
        boolean netstatus = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) cx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    netstatus = true;
                }
            }
        } catch (Exception e) {

        }
        return netstatus;
    }

    /**
     * newVersion is reset to "0" here and set to "1" only when download is tapped. onResume
     * therefore reopens the dialog after the user comes back from the page opened for the
     * download.
     */
    private void showNoticeDialog() {
        newVersion = "0";
        showNoticeDialogStatus = "1";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("发现新版本" + ":" + versionName);
        builder.setMessage(updateMsg);

        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                newVersion = "1";
                if (NetIsOK(AppStartActivity.this)) {
                    // ACTION_VIEW hands the URL to whichever app handles it; the in-app download
                    // runnable is not used here.
                    Uri uri = Uri.parse(apkUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    Toast.makeText(AppStartActivity.this, "当前网络未连接或不可用,不能下载,请稍后重试", Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                newVersion = "0";
                // "0" marks an optional update, so declining just dismisses the dialog and
                // continues through the countdown.
                if (upDataType.equals("0")) {
                    dialog.dismiss();
                    initTimer();
                } else {
                    // For other types the update is required, so declining finishes every activity
                    // tracked by AppManager and then this one.
                    appManager.finishAllActivity();
                    appManager.exitFragmetactivitys();
                    finish();
                }

            }
        });

        noticeDialog = builder.create();
        noticeDialog.show();
        // These flags are set after show and follow the same type rule as the buttons: only type
        // "0" can be dismissed with back or an outside touch.
        if (upDataType.equals("0")) {
            noticeDialog.setCanceledOnTouchOutside(true);
            noticeDialog.setCancelable(true);
        } else {
            noticeDialog.setCanceledOnTouchOutside(false);
            noticeDialog.setCancelable(false);
        }
    }

    /**
     * Copies apkUrl into saveFileName in 1024-byte chunks on a background thread. Progress is
     * bytes read over the reported content length: 512000 of 1024000 gives 50. mkdir creates only
     * the last directory level. I/O errors are printed and end the download without sending
     * DOWN_OVER.
     */
    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(apkUrl);
                HttpURLConnection conn = (HttpURLConnection) URLConnectionInstrumentation.openConnection(url.openConnection());
                conn.connect();
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();
                File file = new File(savePath);
                if (!file.exists()) {
                    file.mkdir();
                }
                File apkFile = new File(saveFileName);
                FileOutputStream fos = new FileOutputStream(apkFile);
                int count = 0;
                byte buf[] = new byte[1024];

                do {
                    int numread = is.read(buf);
                    count += numread;
                    progress = (int) (((float) count / length) * 100);
                    //更新进度
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    // The completion message is sent before the loop breaks, so mHandler starts
                    // the installer after the last progress update.
                    if (numread <= 0) {
                        //下载完成通知安装
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (!interceptFlag);
                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * "1" after download was tapped in the update dialog, "0" after the dialog opens or "later" is
     * chosen, and null before the dialog first shows.
     */
    private String newVersion;

    /**
     * Runs on the main thread, the only place the progress bar may be changed from the download
     * thread's messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    roundProgressbar.setProgress(progress);
                    break;
                case DOWN_OVER:
                    roundProgressbar.finishLoad();
                    // After completion the progress bar acts as a button that opens the installer
                    // again, in case the first install prompt was left.
                    roundProgressbar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            installApk();
                        }
                    });
                    installApk();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the dialog only when the user tapped download and then returned to this screen.
        if ("1".equals(newVersion)) {
            showNoticeDialog();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the current grant state of the requested permissions instead of reading
        // grantResults; nothing happens unless all of them are granted.
        if (getPermissionsResult(this, permissions)) {
            if ("1".equals(type)) {
                Bugout.init(this, "YOUR_BUGOUT_APP_KEY", "");
            } else {
                //升级
                showNoticeDialog();
            }
        }
    }

    /**
     * Stops at the first permission that is not granted. An empty array returns false, because val
     * is set to true only inside the loop.
     */
    public static boolean getPermissionsResult(Context context, String[] permission) {
        boolean val = false;
        for (int i = 0; i < permission.length; i++) {
            int perVal = ContextCompat.checkSelfPermission(context,
                    permission[i]);
            if (perVal != PackageManager.PERMISSION_GRANTED) {
                return val;
            }
            val = true;
        }
        return val;
    }

    // 下载apk
    public void downloadApk() {
        // Each call starts a new thread and keeps it in the static downLoadThread field.
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }

    /**
     * Returns quietly when no downloaded file exists at saveFileName.
     */
    private void installApk() {
        File apkFile = new File(saveFileName);
        if (!apkFile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        //执行的数据类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判断版本大于等于7.0
            // 生成文件的uri，这里的authority要和AndroidManifest里provider的authorities保持一致
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // From Android 7, a file Uri cannot be shared with another app. FileProvider therefore
            // issues a content Uri under this authority, and the flag grants the installer read
            // access to it.
            Uri uri = FileProvider.getUriForFile(AppStartActivity.this, "com.sollatix.jbxg.pubFileProvider", apkFile);
            i.setDataAndType(uri, "application/vnd.android.package-archive");
            AppStartActivity.this.startActivity(i);
        } else {
            i.setDataAndType(Uri.fromFile(new File(saveFileName)),
                    "application/vnd.android.package-archive");
            // Below Android 7 the plain file Uri is passed directly, and NEW_TASK is set on the
            // intent.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    //获取当前版本号
    public static int getVersionCode(Context ctx) {
        // Compared in onResponse with the server's version_code to decide whether an update
        // exists.
        return getPackageInfo(ctx).versionCode;
    }

    public static String getVersionName(Context ctx) {
        return getPackageInfo(ctx).versionName;
    }

    /**
     * Looks up this app's own package; returns null when the lookup throws.
     */
    private static PackageInfo getPackageInfo(Context ctx) {
        PackageInfo pi = null;
        try {
            PackageManager pm = ctx.getPackageManager();
            pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * Registered on the progress bar in onCreate, so clicks on it do nothing until DOWN_OVER sets
     * a listener that starts the installer.
     */
    @Override
    public void onClick(View view) {

    }
}
