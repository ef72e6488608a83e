package com.telririx.threeidphoto.sqlite;

/**
 * 订单明细 (one line of a local order), one row of table idphoto_order_info.
 */
public class IdphotoOrderInfo {
    int num;
    String idphotoName;
    Long keyId;
    Long cloudColorId;
    String name;
    String mobile;
    String addr;

    /** Cloud id of the spec, 0 for the original size. */
    public Long getKeyId() {
        return keyId;
    }

    /** Cloud id of the chosen background colour, 0 when none. */
    public Long getCloudColorId() {
        return cloudColorId;
    }

    /** Base file name of the line's images. */
    public String getIdphotoName() {
        return idphotoName;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    /** area + "&039" + details. */
    public String getAddr() {
        return addr;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
