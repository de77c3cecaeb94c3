/*
 * Holds an integer result and two strings, system_filed_word and reason, with a getter and setter
 * for each. Values are only stored and returned: nothing is checked, converted or derived.
 */
package com.sollatix.jbxg.bean;

public class ApplyGoBean {
    /**
     * Reads as 0 until a value is set.
     */
    private int result;
    private String system_filed_word;
    private String reason;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getSystem_filed_word() {
        return system_filed_word;
    }

    public void setSystem_filed_word(String system_filed_word) {
        this.system_filed_word = system_filed_word;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
