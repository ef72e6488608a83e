/*
 * Holds the project configuration that OtherApiService.appInfo returns, filled by Gson through
 * field names. Missing object fields stay null, and a missing multiPrice reads as 0.
 */
package com.telririx.bklib.bean;

/**
 * Project configuration: server URLs, COS settings, multi-colour price and versions.
 */
public class ProjectBean {
    /**
     * A plain string; a value passed to Retrofit's baseUrl must end in '/'.
     */
    private String baseUrl;
    private String wxPayUrl;
    private String payStatusUrl;
    private String mpId;
    private TencentCloudBean tencentCloud;
    private float multiPrice;
    /**
     * verCode and its v3 can each be null, so getVerCode().getV3().getQq() needs a null check at
     * each step.
     */
    private VerCode verCode;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getWxPayUrl() {
        return wxPayUrl;
    }

    public void setWxPayUrl(String wxPayUrl) {
        this.wxPayUrl = wxPayUrl;
    }

    public String getPayStatusUrl() {
        return payStatusUrl;
    }

    public void setPayStatusUrl(String payStatusUrl) {
        this.payStatusUrl = payStatusUrl;
    }

    public String getMpId() {
        return mpId;
    }

    public void setMpId(String mpId) {
        this.mpId = mpId;
    }

    public TencentCloudBean getTencentCloud() {
        return tencentCloud;
    }

    public void setTencentCloud(TencentCloudBean tencentCloud) {
        this.tencentCloud = tencentCloud;
    }

    public float getMultiPrice() {
        return multiPrice;
    }

    public void setMultiPrice(float multiPrice) {
        this.multiPrice = multiPrice;
    }

    public VerCode getVerCode() {
        return verCode;
    }

    public void setVerCode(VerCode verCode) {
        this.verCode = verCode;
    }

    /**
     * Newest version codes.
     */
    public static class VerCode {
        /**
         * Null when the reply has no v3 object.
         */
        private V3 v3;

        public V3 getV3() {
            return v3;
        }

        public void setV3(V3 v3) {
            this.v3 = v3;
        }
    }

    /**
     * Version codes of this app line.
     */
    public static class V3 {
        /**
         * Reads as 0 when the reply has no such key.
         */
        private int qq;

        public int getQq() {
            return qq;
        }

        public void setQq(int qq) {
            this.qq = qq;
        }
    }
}
