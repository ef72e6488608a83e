package com.telririx.bklib.bean;

/**
 * A reply that carries no data.
 */
public class CommonBean extends BaseBean {
}
