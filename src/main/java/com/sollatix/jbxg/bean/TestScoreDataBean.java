/*
 * Score data: a name and the list of TestScoreHistoryBean entries.
 */
package com.sollatix.jbxg.bean;

import java.util.List;

public class TestScoreDataBean {

    private String name;
    private List<TestScoreHistoryBean> history;

    public String getName() {
        return name;
    }

    public List<TestScoreHistoryBean> getHistory() {
        return history;
    }
}
