/*
 * Wraps the specs from idphoto/lists; data is null when the reply leaves it out.
 */
package com.telririx.bklib.bean;

import java.util.List;

/**
 * Reply with every ID-photo spec.
 */
public class IdphotoListsBean extends BaseBean {
    private List<IdphotoBean> data;

    public List<IdphotoBean> getData() {
        return data;
    }

    public void setData(List<IdphotoBean> data) {
        this.data = data;
    }
}
