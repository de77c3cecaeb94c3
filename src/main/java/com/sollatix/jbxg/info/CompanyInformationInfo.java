/*
 * Read-only data holder with an id and a nested notice object, exposed only through getters.
 */
package com.sollatix.jbxg.info;

public class CompanyInformationInfo {

    private String id;
    private CompanyInformationNoticeInfo notice;

    public String getId() {
        return id;
    }

    public CompanyInformationNoticeInfo getNotice() {
        return notice;
    }
}
