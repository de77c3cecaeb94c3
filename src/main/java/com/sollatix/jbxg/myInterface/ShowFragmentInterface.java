package com.sollatix.jbxg.myInterface;

// 显示股权信息接口
public interface ShowFragmentInterface {
    /**
     * Only select01 takes a position; the other three share the same five string parameters.
     */
    public void select01(int position, String code, String weight, String market, String zYear, String zMonth);

    public void select02(String code, String weight, String market, String zYear, String zMonth);

    public void select03(String code, String weight, String market, String zYear, String zMonth);

    public void select04(String code, String weight, String market, String zYear, String zMonth);
}
