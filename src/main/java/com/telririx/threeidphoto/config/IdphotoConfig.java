/*
 * Shared app-wide constants: naming strings, a platform code, codes for which screen flow is being
 * entered, order payment and product codes, and a base address for a remote service.
 */
package com.telririx.threeidphoto.config;

public class IdphotoConfig {
    public static final String APPNAME="证件照③";
    public static final String projectName="threeidphoto";
    public static final String codeId="telririx.idphoto";
    public static final String SUFFIX="QQ";
    public static final String SEPARATE="&039";
    public static final long WHITECLOUDID=2L;

    public static final int ANDROID=1;
    public static final int IDPHOTO_MAKE_TYPE=0;//证件照生成
    public static final int IDPHOTO_CROP_TYPE=1;//证件照裁剪
    public static final int IDPHOTO_MATTING_TYPE=2;//抠图界面
    public static final int IDPHOTO_REFOOT_TYPE=3;//重拍
    public static final int IDPHOTO_ORDER_TYPE=4;//订单重新编辑


    public static final int ORDER_YES_PAY=1;//已付款
    public static final int ORDER_NO_PAY=0;//未付款

    /**
     * Product codes skip 2; only 1 and 3 are defined.
     */
    public static final int ORDER_IDPHOTO_TYPE=1;//证件照
    public static final int ORDER_IDPHOTO_PRINT_TYPE=3;//证件照印刷

    public static final String REDIS_BASE_URL="https://api.redis.idphoto.example/";
}
