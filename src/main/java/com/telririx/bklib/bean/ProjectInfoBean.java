package com.telririx.bklib.bean;

/**
 * Reply to the app info request: the project configuration.
 */
public class ProjectInfoBean extends BaseBean {
    private ProjectBean data;

    public ProjectBean getData() {
        return data;
    }

    public void setData(ProjectBean data) {
        this.data = data;
    }
}
