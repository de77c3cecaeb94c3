/*
 * Holds process-wide mutable statics that many screens read and write: key strings, screen
 * measurements, the server base address, coordinates, toast durations, shared SharedPreferences
 * handles, and refresh flags. Nothing here is final, so any assignment is seen by every later
 * reader. For example, AddMessageActivity sets ifRefreshLeaveMessage after a successful post, and
 * whichever screen reads that flag sees the change.
 */
package com.sollatix.jbxg.tools;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

/**
 * 字符串变量集合
 */

public class StrUtils {
      /**
       * These string fields are plain mutable statics used by their text value, so reassigning one
       * changes it for every caller in the process.
       */
      static public String USERTOKENID = "USERTOKENID";
      static public String USERTOKENIDIDCARDZ = "USERTOKENIDIDCARDZs";
      static public String USERTOKENIDIDCARDF = "USERTOKENIDIDCARDFs";
      static public String USERTOKENIDIDCARDINFORMATION = "userInFormations";
      static public String userId = "USERID";
      static public String userName = "USERNAME";
      static public String userPhoto = "USERPHOTO";
      static public String userTel = "USERTEL";
      static public String userToken = "USERTOKEN";
      static public String is_first ="IS_FIRST";
      static public String is_sign ="IS_SIGN";
      static public String question ="QUESTION";
      /**
       * The screen-measurement fields start at 0 and only hold real values once other code assigns
       * them.
       */
      static public int widthPxiels = 0;
      static public int heightPixels = 0;
      static public int denisy = 0;
      static public int sh =0;
      static public int statusBar = -1;

      //服务器地址
        static public String StrUrl = "https://api.server.example/";

      static public Bitmap bm = null;
      static public int x = 0;
      static public int y = 0;
      static public int x0 = 0;
      static public int y0 = 0;
      /**
       * The face coordinates all start at 0 until assigned elsewhere.
       */
      static public int faceX = 0;
      static public int faceY = 0;
      static public int faceX0 = 0;
      static public int faceY0 = 0;
      static public String employee_id = "EmpLoyEEID";
      /**
       * Shown by AddMessageActivity when NetIsOK reports no usable network.
       */
      static public String netIsUnAvalible = "当前网络不可用";
      /**
       * Passed as the duration argument of builder.show; for example, AddMessageActivity uses
       * toast3Time for every message it shows.
       */
      static public int toast2Time = 2000;
      static public int toast3Time = 3000;
      static public int toast4Time = 4000;
      static public int toast5Time = 5000;
      /**
       * These SharedPreferences handles stay null until other code assigns them, so reading one
       * before that gives null.
       */
      static public SharedPreferences userInFormation = null;
      static public SharedPreferences userIdCardF = null;
      static public SharedPreferences userIdCardZ = null;
      static public SharedPreferences spUserToken = null;
      static public SharedPreferences questionIndex = null;
      static public SharedPreferences userImgSp = null;
      static public String registrationID = "111111";
      //显示页面
      static public boolean ifShowPage = true;
      //刷新通知公告
      static public boolean ifRefreshNoticeFragment = false;
      //刷新留言列表
      static public boolean ifRefreshLeaveMessage = false;
      //刷新首页行政信息
      static public boolean ifRefreshData= false;
}
