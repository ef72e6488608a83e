package com.telririx.bklib.bean;

/**
 * Reply to saving the pickup address.
 */
public class IdphotoUpdateAddrBean extends BaseBean {
    private TakeAddrBean data;

    public TakeAddrBean getData() {
        return data;
    }

    public void setData(TakeAddrBean data) {
        this.data = data;
    }
}
