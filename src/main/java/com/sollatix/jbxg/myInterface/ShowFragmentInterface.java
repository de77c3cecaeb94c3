/*
 * Callbacks for picking a company at four list levels; each passes the chosen entry's id,
 * parentId, tree, name and areaId.
 */
package com.sollatix.jbxg.myInterface;

// 公司选择各级列表的回调接口
public interface ShowFragmentInterface {
    /**
     * Only the first level also receives the tapped list position.
     */
    public void select01(int position, String id, String parentId, String tree, String name, String areaId);

    public void select02(String id, String parentId, String tree, String name, String areaId);

    public void select03(String id, String parentId, String tree, String name, String areaId);

    public void select04(String id, String parentId, String tree, String name, String areaId);
}
