/*
 * Read-only data holder for a left message and its reply, each paired with a time kept as text.
 */
package com.sollatix.jbxg.info;

public class LeaveMessageInfo {

    private String created_at;
    private String content;
    private String reply;
    private String reply_at;

    public String getCreated_at() {
        return created_at;
    }

    public String getContent() {
        return content;
    }

    public String getReply() {
        return reply;
    }

    public String getReply_at() {
        return reply_at;
    }
}
