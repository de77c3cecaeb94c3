/*
 * Turns raw bytes into a single Base64 string using Android's Base64 utility.
 */
package com.sollatix.jbxg.base64;

import android.util.Base64;

/**
 * Base64编码(标准字母表, 带填充, 不换行)
 */
public class Base64Encoder {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
