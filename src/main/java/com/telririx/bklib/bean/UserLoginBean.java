package com.telririx.bklib.bean;

/**
 * Reply to start and login: the signed-in user.
 */
public class UserLoginBean extends BaseBean {
    private UserBean data;

    public UserBean getData() {
        return data;
    }

    public void setData(UserBean data) {
        this.data = data;
    }
}
