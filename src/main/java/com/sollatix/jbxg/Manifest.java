/*
 * Holds the custom push message permission name as a compile-time constant.
 */
package com.sollatix.jbxg;

public final class Manifest {
    public static final class permission {
        /**
         * JPush存储权限名字.请在权限名字前面添加您的包名
         */
        public static final String JPUSH_MESSAGE = "com.sollatix.jbxg.permission.JPUSH_MESSAGE";
    }
}
