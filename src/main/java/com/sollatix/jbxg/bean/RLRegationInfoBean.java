/*
 * Holds interface_id_photo and the is_real flag, which stays false when the key is absent.
 */
package com.sollatix.jbxg.bean;

public class RLRegationInfoBean {

    private String interface_id_photo;
    private boolean is_real;

    public String getInterface_id_photo() {
        return interface_id_photo;
    }

    public boolean is_real() {
        return is_real;
    }
}
