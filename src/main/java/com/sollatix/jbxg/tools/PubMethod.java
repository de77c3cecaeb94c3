/*
 * Static helpers that hash text to a lowercase MD5 hex string, check a password with one regex and
 * strip HTML markup in three passes.
 */
package com.sollatix.jbxg.tools;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公共方法
 */
public class PubMethod {

    /**
     * MD5加密, 返回32位小写
     */
    public static String getMD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps the byte unsigned, so byte -1 becomes 255 and prints as
                // ff rather than ffffffff.
                String hex = Integer.toHexString(b & 0xff);
                // Single-digit values get a leading zero, so 10 prints as 0a and the 16 digest
                // bytes always give 32 characters.
                if (hex.length() == 1) {
                    sb.append("0");
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 密码校验: 8-16位, 必须包含大小写字母及数字的组合
     */
    public static boolean checkPassword(String password) {
        // Each lookahead requires one digit, one lowercase letter and one uppercase letter; the
        // final class allows only those characters, so Abcdefg1 passes and Abcdefg! fails.
        String regEx = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])[0-9a-zA-Z]{8,16}$";
        return Pattern.matches(regEx, password);
    }

    /**
     * 去掉html标签
     */
    public static String delHTMLTag(String htmlStr) {
        String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>"; //script
        String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>"; //style
        String regEx_html = "<[^>]+>"; //html标签

        // Script and style blocks go first, together with their contents; the generic tag pass
        // alone would leave their code as text.
        Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
        Matcher m_script = p_script.matcher(htmlStr);
        htmlStr = m_script.replaceAll("");

        Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
        Matcher m_style = p_style.matcher(htmlStr);
        htmlStr = m_style.replaceAll("");

        Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
        Matcher m_html = p_html.matcher(htmlStr);
        htmlStr = m_html.replaceAll("");

        return htmlStr.trim();
    }
}
