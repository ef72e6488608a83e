/*
 * Holds the COS credentials, region, bucket and base URL as strings with plain getters and
 * setters. SharedUtils.getTencentCloud builds it from stored JSON with Gson, so the field names
 * double as the JSON keys and renaming one loses that value on the next read.
 */
package com.telririx.bklib.bean;

/**
 * Tencent COS settings of the project.
 */
public class TencentCloudBean {
    /**
     * Every field stays null when its key is absent from the JSON it was built from, so callers
     * must check before use.
     */
    private String cloundSecretId;
    private String cloundSecretKey;
    private String cloundRegion;
    private String cloundBucket;
    private String cosBaseUrl;

    public String getCloundSecretId() {
        return cloundSecretId;
    }

    public void setCloundSecretId(String cloundSecretId) {
        this.cloundSecretId = cloundSecretId;
    }

    public String getCloundSecretKey() {
        return cloundSecretKey;
    }

    public void setCloundSecretKey(String cloundSecretKey) {
        this.cloundSecretKey = cloundSecretKey;
    }

    public String getCloundRegion() {
        return cloundRegion;
    }

    public void setCloundRegion(String cloundRegion) {
        this.cloundRegion = cloundRegion;
    }

    public String getCloundBucket() {
        return cloundBucket;
    }

    public void setCloundBucket(String cloundBucket) {
        this.cloundBucket = cloundBucket;
    }

    public String getCosBaseUrl() {
        return cosBaseUrl;
    }

    public void setCosBaseUrl(String cosBaseUrl) {
        this.cosBaseUrl = cosBaseUrl;
    }
}
