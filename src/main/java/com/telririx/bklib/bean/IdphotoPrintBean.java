/*
 * Holds the print sheet nested in an IdphotoBean under its print field, filled by Gson through the
 * field names.
 */
package com.telririx.bklib.bean;

/**
 * A print sheet spec: photos per sheet and sheet price.
 */
public class IdphotoPrintBean {
    private Long id;
    private String name;
    /**
     * pNum and pPrice read as 0 when the reply lacks them. The getpNum getter name does not matter
     * to Gson, which reads fields.
     */
    private int pNum;
    private float pPrice;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getpNum() {
        return pNum;
    }

    public void setpNum(int pNum) {
        this.pNum = pNum;
    }

    public float getPPrice() {
        return pPrice;
    }

    public void setPPrice(float pPrice) {
        this.pPrice = pPrice;
    }
}
