/*
 * Holds the is_real flag, false when the key is absent, and a photo string.
 */
package com.sollatix.jbxg.bean;

public class TakeHeadInfoBean {

    private boolean is_real;
    private String photo;

    public boolean is_real() {
        return is_real;
    }

    public String getPhoto() {
        return photo;
    }
}
