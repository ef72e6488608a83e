/*
 * Wraps the created order in the state-code envelope; data stays null when the reply has no data
 * object.
 */
package com.telririx.bklib.bean;

/**
 * Reply to creating an order.
 */
public class CreateOrderBean extends BaseBean {
    private OrderBean data;

    public OrderBean getData() {
        return data;
    }

    public void setData(OrderBean data) {
        this.data = data;
    }
}
