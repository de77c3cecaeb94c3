/*
 * Share content: the link URL, the title, the text content and the images value, all strings as
 * the server sends them.
 */
package com.sollatix.jbxg.bean;

public class ShareInfoDataBean {

    private String url;
    private String title;
    private String content;
    private String images;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImages() {
        return images;
    }
}
