/*
 * Decodes Base64 text without line breaks and reads the resulting bytes as UTF-8.
 */
package com.sollatix.jbxg.base64;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64解码, 返回UTF-8文本
 */
public class Base64Decoder {

    public static String decode(String data) {
        return new String(Base64.decode(data, Base64.NO_WRAP), Charset.forName("UTF-8"));
    }
}
