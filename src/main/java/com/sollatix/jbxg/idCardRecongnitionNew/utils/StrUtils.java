/*
 * Holds app-wide mutable statics: a server base address, string key names, toast durations in
 * milliseconds, SharedPreferences handles, refresh flags, screen size, a bitmap and the frame
 * corners read by PaiSheMaskView. None of them is final, so any class can overwrite them. Fields
 * without an initializer start as null, false or 0.
 */
package com.sollatix.jbxg.idCardRecongnitionNew.utils;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

public class StrUtils {

    public static String StrUrl = "http://192.168.1.33/";


    public static String USERTOKENID = "USERTOKENID";
    // 记录显示哪个上传键
    public static String USERTOKENIDIDCARDZ = "USERTOKENIDIDCARDZs";
    public static String USERTOKENIDIDCARDF = "USERTOKENIDIDCARDFs";
    public static String USERTOKENIDIDCARDINFORMATION = "userInFormations";

    // 服务器传过来的id
    public static String employee_id = "EmpLoyEEID";
    public static String userName = "USERNAME";
    public static String userId = "USERID";
    public static String userToken = "USERTOKEN";
    public static String userPhoto = "USERPHOTO";
    public static String userTel = "USERTEL";

    // 网络不可用
    public static String netIsUnAvalible = "当前网络不可用";

    // 设置一个TOAST的显示时间
    // 2秒toast
    public static int toast2Time = 2000;
    // 3秒toast
    public static int toast3Time = 3000;
    // 4秒toast
    public static int toast4Time = 4000;
    public static int toast5Time = 5000;

    // 极光推送
    public static String registrationID = "111111";


    /**
     * These stay null until assigned elsewhere; nothing here opens them.
     */
    public static SharedPreferences userIdCardZ;
    public static SharedPreferences userIdCardF;
    public static SharedPreferences userInFormation;

    public static SharedPreferences spUserToken;
    public static SharedPreferences userImgSp;



    public static boolean ifRefreshData;
    public static boolean ifRefreshLeaveMessage;
    public static boolean ifRefreshNoticeFragment;
    public static boolean ifShow;

    public static int widthPxiels;
    public static int heightPixels;

    public static Bitmap bm;

    /**
     * Left and top of the frame whose corner marks PaiSheMaskView draws. x0 and y0 give its right
     * and bottom edges, and all four stay 0 until set.
     */
    public static int x = 0;

    public static int y = 0;

    public static int x0 = 0;

    public static int y0 = 0;


}
