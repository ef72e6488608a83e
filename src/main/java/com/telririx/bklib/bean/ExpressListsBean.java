/*
 * Wraps the carrier list under data; a reply without that key leaves data null rather than an
 * empty list.
 */
package com.telririx.bklib.bean;

import java.util.List;

/**
 * Reply with the carriers.
 */
public class ExpressListsBean extends BaseBean {
    private List<ExpressBean> data;

    public List<ExpressBean> getData() {
        return data;
    }

    public void setData(List<ExpressBean> data) {
        this.data = data;
    }
}
