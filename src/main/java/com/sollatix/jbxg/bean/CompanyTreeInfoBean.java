/*
 * A single company node: its id, the parent_id that links it to its parent node, the tree and
 * area_id values, and the display name, all as strings.
 */
package com.sollatix.jbxg.bean;

public class CompanyTreeInfoBean {

    private String id;
    private String parent_id;
    private String tree;
    private String name;
    private String area_id;

    public String getId() {
        return id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getTree() {
        return tree;
    }

    public String getName() {
        return name;
    }

    public String getArea_id() {
        return area_id;
    }
}
