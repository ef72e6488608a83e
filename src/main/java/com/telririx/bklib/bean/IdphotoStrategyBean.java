/*
 * Wraps the StrategyBean items from idphoto/strategys; data is null when the reply leaves it out.
 */
package com.telririx.bklib.bean;

import java.util.List;

/**
 * Reply with the photo-taking strategy items.
 */
public class IdphotoStrategyBean extends BaseBean {
    private List<StrategyBean> data;

    public List<StrategyBean> getData() {
        return data;
    }

    public void setData(List<StrategyBean> data) {
        this.data = data;
    }
}
