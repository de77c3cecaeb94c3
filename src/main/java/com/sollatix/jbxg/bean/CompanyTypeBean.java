/*
 * A company type choice from the registration options: a type code and its display name.
 */
package com.sollatix.jbxg.bean;

public class CompanyTypeBean {

    private String type;
    private String name;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
