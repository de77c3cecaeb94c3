/*
 * Declares a one-method, no-argument callback interface for implementers to provide.
 */
package com.sollatix.jbxg.widget;

/**
 * 关闭当前页面接口
 */

public interface LoadingFinishInterface {

    void finishActivity();

}
