/*
 * Top-level Gson reply with a result code, a message and a list of SimulationTestDataBean entries,
 * which is null when the key is absent.
 */
package com.sollatix.jbxg.bean;

import java.util.List;

public class SimulationTestRootBean {

    private int result;
    private String msg;
    private List<SimulationTestDataBean> data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public List<SimulationTestDataBean> getData() {
        return data;
    }
}
