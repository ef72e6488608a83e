/*
 * Holds one background colour from the idphoto/colors reply.
 */
package com.telririx.bklib.bean;

/**
 * A background colour; val is #RRGGBB.
 */
public class IdphotoColorBean {
    private Long id;
    private String name;
    /**
     * Kept as text; turning it into a colour int is up to the caller. For example,
     * Color.parseColor accepts #RRGGBB.
     */
    private String val;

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

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
