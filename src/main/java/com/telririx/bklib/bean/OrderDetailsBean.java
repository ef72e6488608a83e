/*
 * Wraps one order from order/{id} or user/order/{id}; data is null when the reply has no data
 * object.
 */
package com.telririx.bklib.bean;

/**
 * Reply with one order.
 */
public class OrderDetailsBean extends BaseBean {
    private OrderBean data;

    public OrderBean getData() {
        return data;
    }

    public void setData(OrderBean data) {
        this.data = data;
    }
}
