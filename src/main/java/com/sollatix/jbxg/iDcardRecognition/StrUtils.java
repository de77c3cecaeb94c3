/*
 * Holds process-wide static state shared between screens: preference key names, message text,
 * SharedPreferences handles, refresh flags, toast durations and a bitmap. Every field is public
 * and mutable, so any class can read or replace it.
 */
package com.sollatix.jbxg.iDcardRecognition;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

public class StrUtils {
    public static String StrUrl = "http://192.168.1.33/";
    public static String netIsUnAvalible = "当前网络不可用";
    public static String userToken = "USERTOKEN";
    public static String USERTOKENID = "USERTOKENID";
    public static String USERTOKENIDIDCARDF = "USERTOKENIDIDCARDFs";
    public static String USERTOKENIDIDCARDZ = "USERTOKENIDIDCARDZs";
    public static String USERTOKENIDIDCARDINFORMATION = "userInFormations";
    public static String userName = "USERNAME";
    public static String userPhoto = "USERPHOTO";
    public static String userTel = "USERTEL";
    public static String userId = "USERID";
    public static String employee_id = "EmpLoyEEID";
    public static String registrationID = "111111";
    public static int widthPxiels, heightPixels;//屏幕宽高
    public static boolean ifRefreshNoticeFragment = false, ifRefreshLeaveMessage = false, ifRefreshData = false;//留言板刷新及公告栏刷新
    public static boolean ifShow;//通知或者审批未读信息
    public static SharedPreferences userInFormation, userIdCardF, userIdCardZ, userImgSp;
    public static SharedPreferences spUserToken;
    public static Bitmap bm;//用户图片
    /**
     * Edges of the ID card frame, written by PaiShe.createCenterScreenRect and read by
     * PaiSheMaskView.onDraw for its corner marks; they stay 0 until the frame is first built.
     */
    public static int x, y, x0, y0;//像素点坐标
    /**
     * Durations in milliseconds, matching the seconds in each name.
     */
    public static int toast2Time = 2000, toast3Time = 3000, toast4Time = 4000, toast5Time = 5000;//toast时间

}
