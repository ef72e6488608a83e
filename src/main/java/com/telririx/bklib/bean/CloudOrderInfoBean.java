/*
 * Holds one order line for Gson to write out. Its field names become the JSON keys, so renaming a
 * field renames the key. The fields match those of the same names in OrderInfoBean.
 */
package com.telririx.bklib.bean;

/**
 * One order line as the app sends it in orderInfoJson.
 */
public class CloudOrderInfoBean {
    private String coverUrl;
    /**
     * With Gson's default settings, null Long fields are left out of the output, while the int
     * fields are always written, as 0 if never set.
     */
    private Long keyId;
    private int type;
    private int pNum;
    private Long extendId;

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getpNum() {
        return pNum;
    }

    public void setpNum(int pNum) {
        this.pNum = pNum;
    }

    public Long getExtendId() {
        return extendId;
    }

    public void setExtendId(Long extendId) {
        this.extendId = extendId;
    }
}
