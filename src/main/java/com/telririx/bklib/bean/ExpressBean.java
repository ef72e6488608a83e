/*
 * Holds one carrier as Gson reads it from the carrier list; an OrderBean can carry one as its
 * express field.
 */
package com.telririx.bklib.bean;

/**
 * A carrier.
 */
public class ExpressBean {
    /**
     * Long rather than long, so a missing id stays null instead of reading as 0.
     */
    private Long id;
    private String name;
    private String code;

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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
