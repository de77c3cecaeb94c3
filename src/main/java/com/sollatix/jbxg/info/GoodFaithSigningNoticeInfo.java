/*
 * Read-only data holder for a notice's title, its is_sign value and its content, all as strings.
 */
package com.sollatix.jbxg.info;

public class GoodFaithSigningNoticeInfo {

    private String title;
    private String is_sign;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getIs_sign() {
        return is_sign;
    }

    public String getContent() {
        return content;
    }
}
