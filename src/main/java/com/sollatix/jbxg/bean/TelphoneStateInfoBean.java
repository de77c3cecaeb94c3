/*
 * Holds the photo string of a phone state reply.
 */
package com.sollatix.jbxg.bean;

public class TelphoneStateInfoBean {

    private String photo;

    public String getPhoto() {
        return photo;
    }
}
