/*
 * QQ and WeChat app identifiers, plus codes telling a QQ callback which kind of information it
 * returns.
 */
package com.telririx.threeidphoto.config;

public class LoginConfig {
    //QQ和微信应用ID
    public static final String QQ_APP_ID="YOUR_QQ_APP_ID";
    public static final String WX_APP_ID="YOUR_WX_APP_ID";
    //回调登录信息类型
    public static final int QQTYPELOGIN=0;//登录
    public static final int QQTYPEUSER=1;
    public static final int QQTYPEUNIONID=2;
}
