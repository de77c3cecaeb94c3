/*
 * Read-only data holder that links an _index_, an id and a read_at string to the NoticeContentInfo
 * it wraps.
 */
package com.sollatix.jbxg.info;

public class NoticeInfo {

    private int _index_;
    private String id;
    private String read_at;
    private NoticeContentInfo notice;

    public int get_index_() {
        return _index_;
    }

    public String getId() {
        return id;
    }

    public String getRead_at() {
        return read_at;
    }

    public NoticeContentInfo getNotice() {
        return notice;
    }
}
