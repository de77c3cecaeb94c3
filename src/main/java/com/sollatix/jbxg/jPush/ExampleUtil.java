/*
 * The tests run in order, so null is caught before any method call and trim() only sees non-empty
 * strings.
 */
package com.sollatix.jbxg.jPush;

/**
 * 推送相关工具
 */
public class ExampleUtil {

    /**
     * 字符串为null、空或只有空白时返回true
     */
    public static boolean isEmpty(String s) {
        if (null == s)
            return true;
        if (s.length() == 0)
            return true;
        if (s.trim().length() == 0)
            return true;
        return false;
    }
}
