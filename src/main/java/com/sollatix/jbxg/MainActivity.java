/*
 * Runs the app's main screen: five tab fragments that radio buttons switch between, a navigation
 * drawer with account shortcuts, and a four-page guide that appears on first launch. onCreate
 * stores screen metrics and the account preferences in StrUtils static fields, builds the views,
 * and then starts a reminder chain. A sign-in reminder request may show an alert, and dismissing
 * that alert triggers an exam-reminder request. If no alert is needed, the exam-reminder request
 * runs straight away. Opening the drawer and every resume call postData, which updates the
 * drawer's signing labels and the status that gates the credentials entry. Each request sends
 * Base64 JSON plus the MD5 of the plain JSON, and a response is accepted only when its MD5 field
 * matches its decoded payload.
 */
package com.sollatix.jbxg;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.sollatix.jbxg.base.AppManager;
import com.sollatix.jbxg.base.MyApplication;
import com.sollatix.jbxg.base64.Base64Decoder;
import com.sollatix.jbxg.base64.Base64Encoder;
import com.sollatix.jbxg.bean.BaseBean;
import com.sollatix.jbxg.bean.ExamRemindDataBean;
import com.sollatix.jbxg.bean.ExamRemindRootBean;
import com.sollatix.jbxg.bean.SignBean;
import com.sollatix.jbxg.fragment.mainFragment.ConpanyInformationFragment;
import com.sollatix.jbxg.fragment.mainFragment.LeaveMessageFragment;
import com.sollatix.jbxg.fragment.mainFragment.NoticeFragment;
import com.sollatix.jbxg.fragment.mainFragment.SLFragment;
import com.sollatix.jbxg.fragment.mainFragment.SignListNewFragment;
import com.sollatix.jbxg.fragment.mainFragment.StudyOnLineFragment;
import com.sollatix.jbxg.fragment.mainFragment.StudyOnLineNewFragment;
import com.sollatix.jbxg.jPush.ExampleUtil;
import com.sollatix.jbxg.jPush.LocalBroadcastManager;
import com.sollatix.jbxg.myInterface.MenuInterface;
import com.sollatix.jbxg.tools.PubMethod;
import com.sollatix.jbxg.tools.StrUtils;
import com.sollatix.jbxg.ui.activity.ApplyGoActivity;
import com.sollatix.jbxg.ui.activity.ChangeTelActivity;
import com.sollatix.jbxg.ui.activity.CredentialsActivity;
import com.sollatix.jbxg.ui.activity.ExamQuestionPracticeActivity;
import com.sollatix.jbxg.ui.activity.LoginActivity;
import com.sollatix.jbxg.ui.activity.ModifyPasswordActivity;
import com.sollatix.jbxg.ui.activity.PersonalInformationActivity;
import com.sollatix.jbxg.ui.activity.SignInHomeActivity;
import com.sollatix.jbxg.ui.activity.SignListActivity;
import com.sollatix.jbxg.ui.activity.TestListActivity;
import com.sollatix.jbxg.widget.FlikerProgressBar;
import com.sollatix.jbxg.widget.SigninAlertDialog;
import com.sollatix.jbxg.widget.TestTipDialog;
import com.sollatix.jbxg.widget.ToastDialog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends FragmentActivity implements View.OnClickListener, MenuInterface.MyMenuInterface,
        NavigationView.OnNavigationItemSelectedListener {

    private static final int DOWN_OVER = 2;
    private static final int DOWN_UPDATE = 1;
    private static String apkUrl = "";
    public static Thread downLoadThread;
    private static int progress;
    private static final String saveFileName = "/sdcard/upJBXG/bxxsGLPT.apk";
    private static final String savePath = "/sdcard/upJBXG/";
    private static String[] PERMISSIONS_GROUP = {"android.permission.READ_PHONE_STATE",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Editor over StrUtils.spUserToken, created in onCreate; both logout handlers blank the
     * account keys through it and commit synchronously.
     */
    private SharedPreferences.Editor editor;
    private FragmentManager fm;
    /**
     * Tab fragments are created lazily by showFragment on first selection and then reused through
     * hide/show; a null field means that tab has not been added yet.
     */
    private LeaveMessageFragment leaveMessageFragment;
    private ConpanyInformationFragment conpanyInformationFragment;
    private StudyOnLineFragment studyOnLineFragment;
    private StudyOnLineNewFragment studyOnLineNewFragment;
    private NoticeFragment noticeFragment;
    private SignListNewFragment signListNewFragment;
    private SLFragment slFragment;
    private RadioButton rb_notice, rb_leaveMessage, rb_studyOnLine, rb_conpanyName, rb_sL;
    /**
     * True from the first drawer slide until onDrawerClosed; while true, touches on the right
     * panel are forwarded to the navigation view.
     */
    private boolean isDrawer = false;

    private Animation animation;

    private FragmentTransaction transaction;

    private RelativeLayout relativeLogo, loadRelative;
    private RelativeLayout right;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private ImageView userHeadImg;
    private TextView userName;
    private ImageView imageViewZK;

    private SigninAlertDialog signinAlertDialog;
    private FlikerProgressBar roundProgressbar;
    private Dialog noticeDialog;
    private long timeLenght = 3 * 1000;

    public Gson gson = new Gson();

    private TextView signStatus;
    private TextView credentialsState;

    /**
     * Copied from the sign-reminder response in getSignStatusData and read later by
     * showSigninAlert; a value of "1" marks that kind of sign-in as pending.
     */
    private String signinMsg;
    private String signinSysStatus;
    private String signinFaceStatus;

    private TextView bootPageOneIcon;
    private TextView bootPageFourIcon;
    private RelativeLayout bootPageOneLayout;
    private RelativeLayout bootPageTwoLayout;
    private RelativeLayout bootPageThreeLayout;
    private RelativeLayout bootPageFourLayout;

    /**
     * Latest is_sign value from postData; the credentials drawer entry opens CredentialsActivity
     * only when it is "1", and it stays null until postData has updated it once.
     */
    private String status;

    private Timer timer;
    private long time;
    private TimerTask timerTask;
    private String upDataType;
    private String versionCode;
    private String versionName;
    private String versonalUrl;
    private boolean interceptFlag = false;
    private String updateMsg = "有最新的软件包哦，亲快下载吧~";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Binds the shared preferences handle before anything reads it; the editor below,
        // initViewAction and every getUser* helper go through StrUtils.spUserToken.
        StrUtils.spUserToken = getSharedPreferences(StrUtils.USERTOKENID, Activity.MODE_PRIVATE);
        // Reset on every creation; only the notice tab click clears it.
        StrUtils.ifShowPage = true;
        editor = StrUtils.spUserToken.edit();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        // Looks up the platform dimension by name; an id of 0 means it was not found, so
        // StrUtils.statusBar keeps whatever value it already had.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            StrUtils.statusBar = getResources().getDimensionPixelSize(resourceId);
        }
        animation = AnimationUtils.loadAnimation(this, R.anim.up_loadanimation);
        // Real display height minus usable height, e.g. 1920 real and 1794 usable gives 126. If
        // the reflective call fails, getHasVirtualKey returns 0 and the stored value is negative.
        StrUtils.denisy = getHasVirtualKey() - getNoHasVirtualKey();
        // Must run before the guide layouts are used below, because initView is where they are
        // assigned.
        initView();
        // getStatus returns "" until saveStatus stores "1". The flag is saved as soon as the guide
        // is shown, so it appears only on the first launch even if the user leaves it unfinished.
        if (!"1".equals(getStatus())) {
            saveStatus();
            bootPageFourLayout.setVisibility(View.GONE);
            bootPageThreeLayout.setVisibility(View.GONE);
            bootPageTwoLayout.setVisibility(View.GONE);
             //显示引导页
            bootPageOneLayout.setVisibility(View.VISIBLE);
        }

        // Starts the reminder chain: the sign-in alert first, then the exam reminder, either after
        // the alert is dismissed or directly when no alert is needed.
        getSignStatusData();
    }

    /**
     * 获得屏幕高度
     */
    private int getHasVirtualKey() {
        Display display = getWindowManager().getDefaultDisplay();
        int dpi = 0;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics is reached through reflection and reports the full height including any
        // navigation bar; on failure dpi stays 0 and the exception is only printed.
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            dpi = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }

    /**
     * Uses the deprecated Display.getHeight, which reports the height available to the app rather
     * than the full physical panel.
     */
    public int getNoHasVirtualKey() {
        Display display = getWindowManager().getDefaultDisplay();
        return display.getHeight();
    }

    private void initView() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Offset that centres a 55dp item inside the second quarter of the width: at 1080 px and
        // density 3, 1080/4 = 270 and 55dp = 165 px, so 270 + (270 - 165)/2 = 270 + 52 = 322 with
        // integer division.
        int marginLeftOne = (displayMetrics.widthPixels / 4) + ((displayMetrics.widthPixels / 4) -
                dip2px(55)) / 2;
        fm = getSupportFragmentManager();
        // Needs fm from the line above; it adds and shows the notice fragment as the first
        // content.
        initFragment();
        imageViewZK = (ImageView) findViewById(R.id.imageViewZK);

        roundProgressbar = (FlikerProgressBar) findViewById(R.id.fikerProgressBar);
        roundProgressbar.setOnClickListener(this);

        animation = AnimationUtils.loadAnimation(this, R.anim.up_loadanimation);

        //调用JPush接口获取设备ID
        StrUtils.registrationID = JPushInterface.getRegistrationID(this);
        loadRelative = (RelativeLayout) findViewById(R.id.loadRelative);
        relativeLogo = (RelativeLayout) findViewById(R.id.relativeLogo);
        right = (RelativeLayout) findViewById(R.id.right);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        //默认关闭Drawer
        drawer.closeDrawers();

        rb_notice = (RadioButton) findViewById(R.id.rb_notice);
        rb_leaveMessage = (RadioButton) findViewById(R.id.rb_leaveMessage);
        rb_studyOnLine = (RadioButton) findViewById(R.id.rb_studyOnLine);
        rb_conpanyName = (RadioButton) findViewById(R.id.rb_conpanyName);
        rb_sL = (RadioButton) findViewById(R.id.rb_sL);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Uses every view looked up above, including the navigation view, radio buttons, logo,
        // right panel and drawer, so it has to stay after those lookups.
        initViewAction();
        // Registered once per onCreate; onDestroy unregisters the same receiver.
        registerMessageReceiver();

        bootPageOneLayout = (RelativeLayout) findViewById(R.id.boot_page_one_layout);
        bootPageOneIcon = (TextView) findViewById(R.id.boot_page_one_icon);
        RelativeLayout.LayoutParams layoutParamsOne = (RelativeLayout.LayoutParams) bootPageOneIcon
                .getLayoutParams();
        // Shifts the first guide icon right by the computed offset.
        layoutParamsOne.setMargins(marginLeftOne, 0, 0, 0);
        bootPageOneIcon.setLayoutParams(layoutParamsOne);

        bootPageTwoLayout = (RelativeLayout) findViewById(R.id.boot_page_two_layout);
        bootPageThreeLayout = (RelativeLayout) findViewById(R.id.boot_page_three_layout);

        bootPageFourLayout = (RelativeLayout) findViewById(R.id.boot_page_four_layout);
        bootPageFourIcon = (TextView) findViewById(R.id.boot_page_four_icon);
        RelativeLayout.LayoutParams layoutParamsFour = (RelativeLayout.LayoutParams) bootPageFourIcon
                .getLayoutParams();
        // Applies the same offset from the right edge to the fourth guide icon, mirroring the
        // first.
        layoutParamsFour.setMargins(0, 0, marginLeftOne, 0);
        bootPageFourIcon.setLayoutParams(layoutParamsFour);
        // All four guide pages share onClick, which steps from page one to page four and then
        // hides the last page.
        bootPageOneLayout.setOnClickListener(this);
        bootPageTwoLayout.setOnClickListener(this);
        bootPageThreeLayout.setOnClickListener(this);
        bootPageFourLayout.setOnClickListener(this);

    }

    /**
     * Converts dp to pixels, rounding half up by adding 0.5 before truncating: 55dp at density
     * 2.75 is 151.25, plus 0.5 gives 151.75, which becomes 151.
     */
    public int dip2px(float dpValue) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void initViewAction() {

        StrUtils.spUserToken = getSharedPreferences(StrUtils.USERTOKENID,
                Activity.MODE_PRIVATE);

        //获取当前屏幕信息  用户保存
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen size in pixels is published in StrUtils static fields.
        StrUtils.widthPxiels = dm.widthPixels;
        StrUtils.heightPixels = dm.heightPixels;

        //把当前activity加入activity管理内
        appManager.addFragmentActivittys(this);

        //设置nagivationView中的图标不被修改
        navigationView.setItemIconTintList(null);

        // Item clicks go to onNavigationItemSelected; the drawer's custom rows get their own
        // listeners in onDrawerOpened.
        navigationView.setNavigationItemSelectedListener(this);

        rb_notice.setOnClickListener(this);
        rb_leaveMessage.setOnClickListener(this);
        rb_studyOnLine.setOnClickListener(this);
        rb_conpanyName.setOnClickListener(this);
        rb_sL.setOnClickListener(this);

        relativeLogo.setOnClickListener(this);

        //屏蔽手势事件
        right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the drawer is active, the right overlay passes its touches to the
                // navigation view. Otherwise returning false leaves the touch unconsumed.
                if (isDrawer) {
                    return navigationView.dispatchTouchEvent(event);
                }
                return false;
            }
        });


        // This listener only makes the drawer view clickable when it opens; onDestroy removes it.
        drawer.addDrawerListener(mSimpleDrawerListener);
        // 设置手势事件
        drawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {
                // Marks the drawer as active, then lays the right panel out from the navigation
                // view's right edge across one display width, so it keeps pace with the sliding
                // drawer.
                isDrawer = true;
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                right.layout(navigationView.getRight(), 0, navigationView.getRight() + display.getWidth(),
                        display.getHeight());
            }

            @Override
            public void onDrawerOpened(View view) {
                // Views are looked up again on every open so the avatar and name reflect the
                // current preferences; Glide shows the default avatar image if loading fails.
                userHeadImg = (ImageView) findViewById(R.id.userHeadImgs);
                userName = (TextView) findViewById(R.id.userNames);
                Glide.with(MainActivity.this).load(getUserPhoto()).error(R.mipmap.leftbar_touxiang_pre).into(userHeadImg);
                userName.setText(getUserName());

                TextView exitAccountText = (TextView) findViewById(R.id.exitAccountText);
                //退出账号
                exitAccountText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Blanks all five account keys, commits them synchronously and then opens
                        // the login screen; this activity is not finished here.
                        editor.putString(StrUtils.userTel, "");
                        editor.putString(StrUtils.userToken, "");
                        editor.putString(StrUtils.userId, "");
                        editor.putString(StrUtils.userName, "");
                        editor.putString(StrUtils.userPhoto, "");
                        editor.commit();
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    }
                });

                // These labels are assigned only here, so until the drawer has opened once they
                // are null, and postData leaves both the labels and status untouched.
                signStatus = (TextView) findViewById(R.id.signing_state);
                credentialsState = (TextView) findViewById(R.id.credentials_state);

                //个人信息
                RelativeLayout perfaessionalInformation = (RelativeLayout) findViewById(R.id.perfessionalInformation);
                perfaessionalInformation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(MainActivity.this, PersonalInformationActivity
                                .class));
                    }
                });
                //换绑手机号
                RelativeLayout chanlePhone = (RelativeLayout) findViewById(R.id.chanlePhone);
                chanlePhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(MainActivity.this, ChangeTelActivity.class));
                    }
                });
                //修改密码

                RelativeLayout changePassword = (RelativeLayout) findViewById(R.id
                        .changePassword);
                changePassword.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(MainActivity.this, ModifyPasswordActivity.class));
                    }
                });

                //请假申请
                RelativeLayout applayGo = (RelativeLayout) findViewById(R.id.applayGo);
                applayGo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(MainActivity.this, ApplyGoActivity.class));
                    }
                });
                //签约记录
                RelativeLayout sign = (RelativeLayout) findViewById(R.id.sign);
                sign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(MainActivity.this, SignListActivity.class));
                    }
                });

                //承诺书
                RelativeLayout credentials = (RelativeLayout) findViewById(R.id.credentials);
                credentials.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Relies on status from the most recent postData; before any successful
                        // response it is null and the toast is shown.
                        if ("1".equals(status)) {
                            startActivity(new Intent(MainActivity.this, CredentialsActivity.class));
                        } else {
                            Toast.makeText(MainActivity.this, "尚未承诺", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                //打卡记录
                RelativeLayout signin = (RelativeLayout) findViewById(R.id.signin);
                signin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(MainActivity.this, SignInHomeActivity.class));
                    }
                });

                //练习列表
                RelativeLayout practice = (RelativeLayout) findViewById(R.id.practice);
                practice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.this, ExamQuestionPracticeActivity.class);
                        startActivity(intent);
                    }
                });
                //考试列表
                RelativeLayout test = (RelativeLayout) findViewById(R.id.test);
                test.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(MainActivity.this, TestListActivity.class));
                    }
                });

                // Refreshes the signing labels every time the drawer opens.
                postData();

            }

            @Override
            public void onDrawerClosed(View view) {
                // Stops the right-panel touch forwarding.
                isDrawer = false;
            }

            @Override
            public void onDrawerStateChanged(int i) {
            }
        });
    }

    private void initFragment() {
        transaction = getSupportFragmentManager().beginTransaction();
        // The notice tab is the initial content.
        showFragment(1);
    }


    @Override
    public void onClick(View v) {
        // Each tab case checks its own button, unchecks the other four and shows a fragment index:
        // notice 1, leave-message 2 (SignListNewFragment), study 3, company 4, sL 5.
        switch (v.getId()) {
            case R.id.rb_notice:
                // Only the notice tab clears this flag; the other tabs leave it unchanged.
                StrUtils.ifShowPage = false;
                rb_notice.setChecked(true);
                rb_leaveMessage.setChecked(false);
                rb_studyOnLine.setChecked(false);
                rb_conpanyName.setChecked(false);
                rb_sL.setChecked(false);
                showFragment(1);
                break;
            case R.id.rb_leaveMessage:
                rb_leaveMessage.setChecked(true);
                rb_notice.setChecked(false);
                rb_studyOnLine.setChecked(false);
                rb_conpanyName.setChecked(false);
                rb_sL.setChecked(false);
                showFragment(2);
                break;
            case R.id.rb_conpanyName:
                rb_conpanyName.setChecked(true);
                rb_studyOnLine.setChecked(false);
                rb_leaveMessage.setChecked(false);
                rb_notice.setChecked(false);
                rb_sL.setChecked(false);
                showFragment(4);
                break;
            case R.id.rb_studyOnLine:
                rb_studyOnLine.setChecked(true);
                rb_leaveMessage.setChecked(false);
                rb_notice.setChecked(false);
                rb_conpanyName.setChecked(false);
                rb_sL.setChecked(false);
                showFragment(3);
                break;
            case R.id.rb_sL:
                rb_sL.setChecked(true);
                rb_conpanyName.setChecked(false);
                rb_studyOnLine.setChecked(false);
                rb_leaveMessage.setChecked(false);
                rb_notice.setChecked(false);


                showFragment(5);
                break;
            // Tapping the logo hides it, reveals the drawer layout and shows the notice tab again.
            case R.id.relativeLogo:
                relativeLogo.setVisibility(View.GONE);
                drawer.setVisibility(View.VISIBLE);
                showFragment(1);
                break;
            // First guide page leads to the second.
            case R.id.boot_page_one_layout:
                bootPageOneLayout.setVisibility(View.GONE);
                bootPageTwoLayout.setVisibility(View.VISIBLE);
                break;
            // Page two opens the drawer so that page three appears over it; page three closes the
            // drawer again before page four.
            case R.id.boot_page_two_layout:
                bootPageTwoLayout.setVisibility(View.GONE);
                //打开菜单
                drawer.openDrawer(Gravity.START);
                bootPageThreeLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.boot_page_three_layout:
                bootPageThreeLayout.setVisibility(View.GONE);
                //关闭菜单
                drawer.closeDrawers();
                bootPageFourLayout.setVisibility(View.VISIBLE);
                break;
            // The last page just hides itself, which ends the guide.
            case R.id.boot_page_four_layout:
                bootPageFourLayout.setVisibility(View.GONE);
                break;
        }
    }

    public void showFragment(int index) {
        // Every fragment that already exists is hidden first, so at most one is visible after the
        // commit; an index outside 1 to 5 leaves all of them hidden.
        FragmentTransaction transaction = fm.beginTransaction();

        hideFragments(transaction);
        switch (index) {
            case 1:
                if (null != noticeFragment) {
                    transaction.show(noticeFragment);
                } else {
                    noticeFragment = new NoticeFragment();
                    transaction.add(R.id.main_entry_fl_content, noticeFragment);
                }
                break;
            case 2:
                if (null != signListNewFragment) {
                    transaction.show(signListNewFragment);
                } else {
                    signListNewFragment = new SignListNewFragment();
                    transaction.add(R.id.main_entry_fl_content, signListNewFragment);
                }
                break;
            case 3:
                if (null != studyOnLineNewFragment) {
                    transaction.show(studyOnLineNewFragment);
                } else {
                    studyOnLineNewFragment = new StudyOnLineNewFragment();
                    transaction.add(R.id.main_entry_fl_content, studyOnLineNewFragment);
                }
                break;
            case 4:
                if (null != conpanyInformationFragment) {
                    transaction.show(conpanyInformationFragment);
                } else {
                    conpanyInformationFragment = new ConpanyInformationFragment();
                    transaction.add(R.id.main_entry_fl_content, conpanyInformationFragment);
                }
                break;
            case 5:
                if (null != slFragment) {
                    transaction.show(slFragment);
                } else {
                    slFragment = new SLFragment();
                    transaction.add(R.id.main_entry_fl_content, slFragment);
                }
                break;
            default:
                break;
        }
        // Avoids the exception commit() throws after onSaveInstanceState; the price is that this
        // switch may be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }


    public void hideFragments(FragmentTransaction transaction) {
        // Only hides fragments and never removes them, so each keeps its view and state between
        // tab switches; null fields are skipped.
        if (null != noticeFragment) {
            transaction.hide(noticeFragment);
        }
        if (null != leaveMessageFragment) {
            transaction.hide(leaveMessageFragment);
        }
        if (null != signListNewFragment) {
            transaction.hide(signListNewFragment);
        }
        if (null != studyOnLineFragment) {
            transaction.hide(studyOnLineFragment);
        }
        if (null != studyOnLineNewFragment) {
            transaction.hide(studyOnLineNewFragment);
        }
        if (null != conpanyInformationFragment) {
            transaction.hide(conpanyInformationFragment);
        }
        if (null != slFragment) {
            transaction.hide(slFragment);
        }
    }

    /**
     * MenuInterface callback that opens the drawer from the start edge.
     */
    @Override
    public void setOpenMenu() {
        //打开菜单
        drawer.openDrawer(Gravity.START);
    }

    @Override
    public void setCloseMenu() {

    }

    /**
     * Time of the last back press that showed the exit toast; 0 means none yet.
     */
    long touchTime = 0;

    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. Otherwise two presses less than 2000 ms apart exit: a
        // press at 10000 after one at 9000 exits, while a gap of 2000 or more only shows the toast
        // and restarts the window.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - touchTime) >= 2*1000) {
                Toast.makeText(this, "再按一次退出应用",Toast.LENGTH_SHORT).show();
                touchTime = currentTime;
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Four item ids open their screens; any other id does nothing but is still reported as
        // handled by returning true.
        if (id == R.id.perfessionalInformation) {
            //个人信息
            startActivity(new Intent(MainActivity.this, PersonalInformationActivity.class));
        } else if (id == R.id.chanlePhone) {
            //换绑手机号
            startActivity(new Intent(MainActivity.this, ChangeTelActivity.class));
        } else if (id == R.id.changePassword) {
            //修改密码
            startActivity(new Intent(MainActivity.this, ModifyPasswordActivity.class));
        } else if (id == R.id.applayGo) {
            //请假申请
            startActivity(new Intent(MainActivity.this, ApplyGoActivity.class));
        }
        return true;
    }

    //侧边导航栏监听
    private DrawerLayout.SimpleDrawerListener mSimpleDrawerListener = new DrawerLayout
            .SimpleDrawerListener() {

        // Making the drawer view clickable keeps taps on empty drawer space from reaching the
        // content underneath.
        @Override
        public void onDrawerOpened(View drawerView) {
            //当侧边栏打开的时候，设置侧边栏为可点击状态
            drawerView.setClickable(true);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
        }
    };

    @Override
    protected void onResume() {
        // Static flag shared across instances, set here and cleared in onPause.
        isForeground = true;
        super.onResume();
        try {
            // ifRefreshData is a static request flag: when set, the drawer closes and the notice
            // tab is shown again, then the flag is cleared so this runs once per request.
            if (StrUtils.ifRefreshData) {

                 if (drawer != null){
                     drawer.closeDrawers();
                 }
                showFragment(1);

                StrUtils.ifRefreshData = false;
            }
            // Same avatar, name and logout setup as onDrawerOpened; any exception in this block,
            // such as a missing view, is swallowed so onResume still reaches postData.
            userHeadImg = (ImageView) findViewById(R.id.userHeadImgs);
            userName = (TextView) findViewById(R.id.userNames);
            Glide.with(MainActivity.this).load(getUserPhoto()).error(R.mipmap.leftbar_touxiang_pre).into(userHeadImg);
            userName.setText(getUserName());

            TextView exitAccountText = (TextView) findViewById(R.id.exitAccountText);
            //退出账号
            exitAccountText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editor.putString(StrUtils.userTel, "");
                    editor.putString(StrUtils.userToken, "");
                    editor.putString(StrUtils.userId, "");
                    editor.putString(StrUtils.userName, "");
                    editor.putString(StrUtils.userPhoto, "");
                    editor.commit();
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                }
            });
        }catch (Exception e){
        }


        // Signing status is fetched again on every resume.
        postData();
    }

    private void getSignStatusData() {
        // Body is the JSON of token and employee_id, sent Base64-encoded together with the MD5 of
        // the plain JSON text; empty strings are sent when no one is logged in.
        Map<String, String> map = new HashMap<>();
        map.put("token", getUserToken());
        map.put("employee_id", getUserId_2());
        org.json.JSONObject jsonObject = new org.json.JSONObject(map);
        Call<String> call = MyApplication.apiService.sign_remind(Base64Encoder.encode(jsonObject.toString().getBytes()), PubMethod.getMD5(jsonObject.toString()));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only an HTTP 200 with a body and no error body is processed; every other
                // response is ignored.
                if (response != null && response.body() != null && response.code() == 200
                        && response.errorBody() == null) {
                    Log.i("dataBean-----", response.body());
                    BaseBean dataBean = gson.fromJson(response.body(), BaseBean.class);

                    // The envelope carries the Base64 payload in getOne and its MD5 in getTwo;
                    // when they do not match, the response is dropped without any message.
                    if (dataBean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(dataBean
                            .getOne())))) {
                        Log.i("dataBean-----", Base64Decoder.decode(dataBean.getOne()));
                        SignBean signBean = gson.fromJson(Base64Decoder.decode(dataBean.getOne()), SignBean.class);
                        // On result 200 the three sign-in fields are stored. If face or system
                        // status is "1" the alert is shown, and its dismissal later asks for exam
                        // reminders; otherwise any open alert is closed and exam reminders are
                        // requested now.
                        if (signBean.getResult() == 200) {
                            signinFaceStatus = signBean.getInfo().getFace_status();
                            signinSysStatus = signBean.getInfo().getSystem_status();
                            signinMsg = signBean.getInfo().getMessage();
                            if ("1".equals(signBean.getInfo().getFace_status()) || "1".equals(signBean
                                    .getInfo().getSystem_status())) {
                                showSigninAlert();
                            } else {
                                dimissSigninAlert();
                                getExamRemind();
                            }
                        } else if (signBean.getResult() == 310 || signBean.getResult() == 320 ||
                                signBean.getResult() == 330 || signBean.getResult() == 340) {
                            // Results 310, 320, 330 and 340 open the login screen; any other
                            // result is ignored.
                            goToActivity(LoginActivity.class);
                        }
                    }
                }
            }

            // A network failure ends the chain silently, so neither reminder appears.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    private final int checkVersionCODE = 102;

    @Override
    protected void onPause() {
        // Cleared on pause, so isForeground is true only while this activity is resumed.
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Undoes the receiver registration and the drawer listener added during setup.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        drawer.removeDrawerListener(mSimpleDrawerListener);
        super.onDestroy();
    }

    ToastDialog.Builder builder = new ToastDialog.Builder(this);
    /**
     * Created at construction, before onCreate, because initViewAction registers this activity
     * with it.
     */
    private AppManager appManager = new AppManager();

    //for receive customer msg from jpush server
    private MessageReceiver mMessageReceiver;
    /**
     * Only broadcasts with this action take the message branch in MessageReceiver.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com" +
            ".example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    /**
     * Static and initially true; updated by onResume and onPause.
     */
    public static boolean isForeground = true;

    /**
     * Creates a new receiver and registers it with the project's LocalBroadcastManager, listening
     * for MESSAGE_RECEIVED_ACTION only.
     */
    public void registerMessageReceiver() {
        Log.i("registerId----", "ssss");
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("registerId----", intent.getExtras().getString("cn.jpush.android.REGISTRATION_ID") + "null");
            try {
                // For the message action, builds a "message : ..." line, adds an "extras : ..."
                // line only when extras are not empty, and passes the text to setCostomMsg; any
                // exception is swallowed.
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String messge = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                    if (!ExampleUtil.isEmpty(extras)) {
                        showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                    }
                    setCostomMsg(showMsg.toString());
                }
            } catch (Exception e) {
            }
        }
    }

    private void setCostomMsg(String msg) {
    }

    /**
     * 获取本地账号
     */
    public String getUserTel() {
        // Each account getter reads StrUtils.spUserToken and returns "" when the key is absent, so
        // requests never receive null from these methods.
        return StrUtils.spUserToken.getString(StrUtils.userTel, "");
    }

    public String getUserToken() {
        return StrUtils.spUserToken.getString(StrUtils.userToken, "");
    }

    /**
     * 获去本地用户ID
     */
    public String getUserId_2() {
        return StrUtils.spUserToken.getString(StrUtils.userId, "");
    }

    public String getUserName() {
        return StrUtils.spUserToken.getString(StrUtils.userName, "");
    }

    public String getUserPhoto() {
        return StrUtils.spUserToken.getString(StrUtils.userPhoto, "");
    }

    /**
     * Starts the given activity without finishing this one.
     */
    public void goToActivity(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        startActivity(intent);
    }

    private void postData() {
        //普通展示
        Map<String, String> map = new HashMap<>();
        // Same encoded token and employee_id request as getSignStatusData, sent to is_sign.
        map.put("token", getUserToken());
        map.put("employee_id", getUserId_2());
        org.json.JSONObject jsonObject = new org.json.JSONObject(map);
        Call<String> call = MyApplication.apiService.is_sign(Base64Encoder.encode(jsonObject
                .toString().getBytes()), PubMethod.getMD5(jsonObject.toString()));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response != null && response.body() != null && response.code() == 200
                        && response.errorBody() == null) {
                    BaseBean dataBean = gson.fromJson(response.body(), BaseBean.class);

                    if (dataBean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(dataBean
                            .getOne())))) {
                        Log.i("dataBean-----", Base64Decoder.decode(dataBean.getOne()));
                        SignBean signBean = gson.fromJson(Base64Decoder.decode(dataBean.getOne()), SignBean.class);
                        // Skipped while signStatus is null, which means before the drawer has
                        // opened once; in that case status is not updated either.
                        if (signBean.getResult() == 200 && signStatus != null) {
                            status = signBean.getInfo().getIs_sign();
                            // An is_sign value of "1" shows both signing and credentials as done
                            // in green; any other value, including null, shows both as not done in
                            // red.
                            if ("1".equals(signBean.getInfo().getIs_sign())) {
                                signStatus.setText("已签约");
                                signStatus.setTextColor(Color.parseColor("#53ea75"));
                                credentialsState.setText("已承诺");
                                credentialsState.setTextColor(Color.parseColor("#53ea75"));
                            } else {
                                signStatus.setText("未签约");
                                signStatus.setTextColor(Color.parseColor("#e1594c"));
                                credentialsState.setText("未承诺");
                                credentialsState.setTextColor(Color.parseColor("#e1594c"));
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * 保存首次启动标记
     */
    public void saveStatus() {
        // Keeps the first-run flag in its own "app_first_login" preferences file; commit writes it
        // synchronously before the guide is shown.
        SharedPreferences sharedPreferences = getSharedPreferences("app_first_login", MODE_PRIVATE);
        sharedPreferences.edit().putString("first", "1").commit();
    }

    /**
     * 获取首次启动标记（已启动过为"1"）
     */
    public String getStatus() {
        // Returns "" on a fresh install and "1" once saveStatus has run.
        SharedPreferences sharedPreferences = getSharedPreferences("app_first_login", MODE_PRIVATE);
        return sharedPreferences.getString("first", "");
    }

    public void showSigninAlert() {
        // Returns early while an alert is already showing, so repeated reminders never stack
        // dialogs.
        if (null != signinAlertDialog && signinAlertDialog.isShowing()) return;
        View view = getLayoutInflater().inflate(R.layout.signin_alert_layout, null);
        LinearLayout signin_alert_layout_sys_sign_icon = (LinearLayout) view.findViewById
                (R.id.signin_alert_layout_sys_sign_icon);
        LinearLayout signin_alert_layout_face_sign_icon = (LinearLayout) view.findViewById
                (R.id.signin_alert_layout_face_sign_icon);
        TextView signin_alert_layout_msg = (TextView) view.findViewById(R.id
                .signin_alert_layout_msg);
        TextView signin_alert_layout_sign = (TextView) view.findViewById(R.id
                .signin_alert_layout_sign);
        TextView signin_alert_layout_x = (TextView) view.findViewById(R.id
                .signin_alert_layout_x);
        // Each icon is visible only when its status is "1"; the message comes straight from the
        // server.
        if ("1".equals(signinSysStatus)) {
            signin_alert_layout_sys_sign_icon.setVisibility(View.VISIBLE);
        } else {
            signin_alert_layout_sys_sign_icon.setVisibility(View.GONE);
        }
        if ("1".equals(signinFaceStatus)) {
            signin_alert_layout_face_sign_icon.setVisibility(View.VISIBLE);
        } else {
            signin_alert_layout_face_sign_icon.setVisibility(View.GONE);
        }
        signin_alert_layout_msg.setText(signinMsg);
        signin_alert_layout_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons dismiss the dialog, and the sign button first opens
                // SignInHomeActivity when either status is "1". Any dismissal, including back or
                // an outside tap, runs the listener below and requests exam reminders.
                if ("1".equals(signinSysStatus) || "1".equals(signinFaceStatus)) {
                    startActivity(new Intent(MainActivity.this, SignInHomeActivity.class));
                }
                signinAlertDialog.dismiss();
            }
        });
        signin_alert_layout_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signinAlertDialog.dismiss();
            }
        });

        // The click listeners above read signinAlertDialog only when they fire, which is after
        // this assignment.
        signinAlertDialog = new SigninAlertDialog(this, 0, 0, view, R.style.DialogTheme);
        signinAlertDialog.setCancelable(true);
        signinAlertDialog.show();
        // Attaching the listener after show() is fine because a dismissal can only be handled on
        // the main thread after this method returns.
        signinAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                getExamRemind();
            }
        });
    }

    public void dimissSigninAlert() {
        // Closing a showing alert also fires its dismiss listener, which requests exam reminders.
        if (null != signinAlertDialog && signinAlertDialog.isShowing()) {
            signinAlertDialog.dismiss();
        }
    }

    private void getExamRemind() {
        Map<String, String> params = new HashMap<>();
        // This request carries only employee_id and no token.
        params.put("employee_id", getUserId_2());
        org.json.JSONObject jsonObject = new org.json.JSONObject(params);
        Call<String> call = MyApplication.apiService.examRemind(Base64Encoder.encode(jsonObject
                .toString().getBytes()), PubMethod.getMD5(jsonObject.toString()));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Checks only the body and the code; the MD5 check below still filters out
                // mismatched payloads.
                if (response.body() != null && response.code() == 200) {
                    Log.i("tagsssssnew----", response.body() + "----" + response.code());
                    BaseBean dataBean = gson.fromJson(response.body(), BaseBean.class);
                    Log.i("tagsssssnew----", Base64Decoder.decode(dataBean.getOne()));
                    if (dataBean.getTwo().equals(PubMethod.getMD5(Base64Decoder.decode(dataBean
                            .getOne())))) {
                        ExamRemindRootBean daBean = gson.fromJson(Base64Decoder.decode(
                                dataBean.getOne()), ExamRemindRootBean.class);
                        Log.d("数据", gson.toJson(daBean));
                        // On result 200, a non-empty list opens TestTipDialog and an empty list
                        // shows nothing; any other result shows the server's message as a long
                        // toast.
                        if (daBean.getResult() == 200) {
                            List<ExamRemindDataBean> info = daBean.getData();
                            if (info.size() > 0) {
                                TestTipDialog.show(MainActivity.this, info);
                            }
                        } else {
                            Toast.makeText(MainActivity.this, daBean.getMsg(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

}
