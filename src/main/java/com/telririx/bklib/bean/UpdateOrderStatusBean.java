package com.telririx.bklib.bean;

/**
 * Reply to changing an order's status.
 */
public class UpdateOrderStatusBean extends BaseBean {
    private OrderBean data;

    public OrderBean getData() {
        return data;
    }

    public void setData(OrderBean data) {
        this.data = data;
    }
}
