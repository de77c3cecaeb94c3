/*
 * Holds the URL given in a notice detail reply.
 */
package com.sollatix.jbxg.bean;

public class NoticeDetaiInfoBean {

    private String url;

    public String getUrl() {
        return url;
    }
}
