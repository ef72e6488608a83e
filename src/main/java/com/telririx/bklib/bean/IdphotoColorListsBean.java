/*
 * Wraps the background colours from idphoto/colors; data is null when the reply leaves it out.
 */
package com.telririx.bklib.bean;

import java.util.List;

/**
 * Reply with the background colours.
 */
public class IdphotoColorListsBean extends BaseBean {
    private List<IdphotoColorBean> data;

    public List<IdphotoColorBean> getData() {
        return data;
    }

    public void setData(List<IdphotoColorBean> data) {
        this.data = data;
    }
}
