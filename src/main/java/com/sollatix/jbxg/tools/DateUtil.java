/*
 * Converts between Unix timestamps held as strings of seconds and formatted date text, and between
 * a count of seconds and "hh:mm:ss" text. All methods are static and share no state. Each call
 * creates its own SimpleDateFormat, which uses the device's default time zone and locale.
 */
package com.sollatix.jbxg.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间转化类
 */


public class DateUtil {

    //- 时间戳转时间字符串
    public static String timeStamp2Date(String seconds, String format) {
        //使用参考：在此时候前需要验证传递的时间是否为标准的时间戳
        if (seconds == null || seconds.isEmpty() || seconds.equals("null")) {
            // Null, empty, or the literal text "null" (for example a JSON null turned into a
            // string) all give an empty result instead of a date.
            return "";
        }
        if (format == null || format.isEmpty()) {
            // The pattern used when the caller passes no format.
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Appending "000" turns seconds into milliseconds as text, so "1700000000" becomes
        // 1700000000000L. The input must therefore be an integer string, or Long.valueOf throws.
        return sdf.format(new Date(Long.valueOf(seconds + "000")));

    }

    //- 根据时间字符串按指定格式获取时间戳
    public static String date2TimeStamp(String date, String format) {
        // Any failure, including a null date or format or text that does not match the pattern, is
        // caught here and leads to the empty-string return below.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            // Integer division drops the milliseconds, so the result is whole seconds, the reverse
            // of timeStamp2Date.
            return String.valueOf(sdf.parse(date).getTime() / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    //- 秒转时间显示
    public static String secondToTime(long seconds) {
        // Example: 3725 gives hours 1, minutes 2, second 5, which becomes "01:02:05". The value
        // 125 takes the other branch and gives "00:02:05".
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long second = seconds % 60;
        if(hours >0){
            return unitFormat(hours)+":"+ unitFormat(minutes)+":"+ unitFormat(second);
        }else{
            // With zero hours the hour field is still printed as "00", so the output always has
            // three fields.
            return "00:"+ unitFormat(minutes)+":"+ unitFormat(second);
        }

    }
    private static String unitFormat(long i) {
        String retStr = null;
        // Only 0 to 9 are padded, so 7 gives "07", 42 stays "42", and a negative value such as -5
        // is left unpadded.
        if (i >= 0 && i < 10) {
            retStr = "0" + Long.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

    //将00:00:00的时间转成秒
    public static long formatToSeconds(String formatStr){
        // The text must have at least three colon-separated integer fields, or the indexing or
        // parsing below throws. For example, "01:02:05" gives 3725.
        String str[] = formatStr.split(":");
        int hh = Integer.parseInt(str[0]);
        int mm = Integer.parseInt(str[1]);
        int ss = Integer.parseInt(str[2]);
        return   hh * 3600 + mm * 60 + ss;
    }

}
