package com.sollatix.jbxg.bean;

public class CorrectionTimeDataBean {

    /**
     * Server's current Unix time in seconds.
     */
    private int time;

    public int getTime() {
        return time;
    }
}
