package com.telririx.bklib.bean;

import java.util.List;

/**
 * Reply with the city tree: [provinces, cities, areas].
 */
public class CityListsBean extends BaseBean {
    private List<List<AreaBean>> data;

    public List<List<AreaBean>> getData() {
        return data;
    }

    public void setData(List<List<AreaBean>> data) {
        this.data = data;
    }
}
