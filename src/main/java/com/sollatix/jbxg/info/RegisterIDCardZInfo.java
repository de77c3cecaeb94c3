package com.sollatix.jbxg.info;

/**
 * 注册登录，身份证图像正面
 */

public class RegisterIDCardZInfo {
}
