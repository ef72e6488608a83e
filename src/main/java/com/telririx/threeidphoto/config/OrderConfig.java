/*
 * Order constants: one-letter markers for temporary and user orders, and three payment-state
 * codes.
 */
package com.telririx.threeidphoto.config;

public class OrderConfig {
    public static final String TEMP_ORDER="T";//临时订单
    public static final String USER_ORDER="U";//用户订单

    //0 未支付 1 已支付 2 取消支付
    public static final int UNPAY=0;
    public static final int PAYED=1;
    public static final int CANCEL=2;
}
