package com.telririx.bklib.bean;

/**
 * Reply to changing an order's address.
 */
public class UpdateOrderAddrBean extends BaseBean {
    private TakeAddrBean data;

    public TakeAddrBean getData() {
        return data;
    }

    public void setData(TakeAddrBean data) {
        this.data = data;
    }
}
