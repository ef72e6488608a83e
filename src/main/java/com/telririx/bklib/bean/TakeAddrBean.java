/*
 * Holds one delivery address as four strings with plain accessors; UpdateOrderAddrBean returns it
 * as the data of an address change.
 */
package com.telririx.bklib.bean;

/**
 * A delivery address: name, mobile, area and details.
 */
public class TakeAddrBean {
    private String name;
    /**
     * Stored as given; ValidateUtils.isMobile is the check for the 11-digit format.
     */
    private String mobile;
    private String area;
    private String addr;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }
}
