/*
 * Read-only data holder that pairs an integer _index_, an id and a string is_sign value with the
 * nested notice it refers to.
 */
package com.sollatix.jbxg.info;

public class GoodFaithSigningInfo {

    private int _index_;
    private String id;
    private String is_sign;
    private GoodFaithSigningNoticeInfo notice;

    public int get_index_() {
        return _index_;
    }

    public String getId() {
        return id;
    }

    public String getIs_sign() {
        return is_sign;
    }

    public GoodFaithSigningNoticeInfo getNotice() {
        return notice;
    }
}
