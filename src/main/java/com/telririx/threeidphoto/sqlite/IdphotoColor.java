package com.telririx.threeidphoto.sqlite;

/**
 * 背景色 (a background colour), one row of table idphoto_color. val is #RRGGBB.
 */
public class IdphotoColor {
    Long id;
    Long cloudId;
    String val;

    public Long getId() {
        return id;
    }

    public Long getCloudId() {
        return cloudId;
    }

    public String getVal() {
        return val;
    }
}
