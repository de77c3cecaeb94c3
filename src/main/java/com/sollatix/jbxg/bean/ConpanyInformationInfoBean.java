/*
 * Holds the URL returned in a company information reply.
 */
package com.sollatix.jbxg.bean;

public class ConpanyInformationInfoBean {

    private String url;

    public String getUrl() {
        return url;
    }
}
