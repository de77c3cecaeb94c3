/*
 * Gson reply with a result code and an info object that carries only a URL.
 */
package com.sollatix.jbxg.bean;

public class ConpanyInformationBean {

    private int result;
    private ConpanyInformationInfoBean info;

    public int getResult() {
        return result;
    }

    public ConpanyInformationInfoBean getInfo() {
        return info;
    }
}
