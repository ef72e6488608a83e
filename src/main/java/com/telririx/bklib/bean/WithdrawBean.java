package com.telririx.bklib.bean;

/**
 * Reply to an account deletion.
 */
public class WithdrawBean extends BaseBean {
}
