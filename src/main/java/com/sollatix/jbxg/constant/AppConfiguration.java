/*
 * Gathers fixed settings for an API client as compile-time constants: key, secret, host address, a
 * connection timeout of 5 and an HTTPS switch.
 */
package com.sollatix.jbxg.constant;

/**
 * App
 * 云市场.
 */
public class AppConfiguration {

    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String APP_SECRET = "YOUR_APP_SECRET";

    public static final String APP_HOST = "https://auditphone.showapi.com";
    public static final int APP_CONNECTION_TIMEOUT = 5;

    //Set true if need https
    public static final boolean IS_HTTPS = false;


}
