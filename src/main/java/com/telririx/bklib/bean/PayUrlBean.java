/*
 * Wraps the pay page reply. getData().getUrl() throws a NullPointerException when the reply has no
 * data object, so check data first.
 */
package com.telririx.bklib.bean;

/**
 * Reply with the pay page URL.
 */
public class PayUrlBean extends BaseBean {
    private PayUrl data;

    public PayUrl getData() {
        return data;
    }

    public void setData(PayUrl data) {
        this.data = data;
    }

    /**
     * The pay page.
     */
    public static class PayUrl {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
