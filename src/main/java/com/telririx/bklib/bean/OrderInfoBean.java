/*
 * Holds one order line as the order info calls return it, read by Gson through field names. It has
 * every field of CloudOrderInfoBean plus its own id, orderId, name, mobile, addr and updateTime.
 * The int fields read as 0 when missing, while the Long and String fields read as null.
 */
package com.telririx.bklib.bean;

/**
 * One line of an order as the server keeps it.
 */
public class OrderInfoBean {
    private Long id;
    private Long orderId;
    private int type;
    private Long keyId;
    private Long extendId;
    /**
     * pNum's getter is getpNum; Gson ignores getter names because it reads the field.
     */
    private int pNum;
    private String coverUrl;
    private String name;
    private String mobile;
    private String addr;
    /**
     * A Long whose unit this class does not fix; it is null when missing.
     */
    private Long updateTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public Long getExtendId() {
        return extendId;
    }

    public void setExtendId(Long extendId) {
        this.extendId = extendId;
    }

    public int getpNum() {
        return pNum;
    }

    public void setpNum(int pNum) {
        this.pNum = pNum;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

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

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
