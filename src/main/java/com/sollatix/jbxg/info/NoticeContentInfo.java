/*
 * Read-only data holder for a notice's title, publisher, publication time and content, all strings
 * with getters and no setters.
 */
package com.sollatix.jbxg.info;

public class NoticeContentInfo {

    private String title;
    private String published_name;
    private String published_at;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getPublished_name() {
        return published_name;
    }

    public String getPublished_at() {
        return published_at;
    }

    public String getContent() {
        return content;
    }
}
