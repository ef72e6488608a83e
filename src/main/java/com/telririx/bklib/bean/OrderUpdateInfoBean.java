/*
 * Wraps the order lines from order/info and user/order/info; data is null when the reply leaves it
 * out.
 */
package com.telririx.bklib.bean;

import java.util.List;

/**
 * Reply with an order's lines.
 */
public class OrderUpdateInfoBean extends BaseBean {
    private List<OrderInfoBean> data;

    public List<OrderInfoBean> getData() {
        return data;
    }

    public void setData(List<OrderInfoBean> data) {
        this.data = data;
    }
}
