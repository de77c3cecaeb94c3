/*
 * Update details: type, the download link upgrade_url, version_code, version_name and remark;
 * version_code is a string, so it must be parsed before any numeric comparison.
 */
package com.sollatix.jbxg.bean;

public class UpDataInfoBean {

    private String type;
    private String upgrade_url;
    private String version_code;
    private String version_name;
    private String remark;

    public String getType() {
        return type;
    }

    public String getUpgrade_url() {
        return upgrade_url;
    }

    public String getVersion_code() {
        return version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public String getRemark() {
        return remark;
    }
}
