/*
 * Read-only data holder for a notice's title, publisher name and publication time, all kept as
 * strings.
 */
package com.sollatix.jbxg.info;

public class CompanyInformationNoticeInfo {

    private String title;
    private String published_name;
    private String published_at;

    public String getTitle() {
        return title;
    }

    public String getPublished_name() {
        return published_name;
    }

    public String getPublished_at() {
        return published_at;
    }
}
