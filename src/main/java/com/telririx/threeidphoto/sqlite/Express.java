package com.telririx.threeidphoto.sqlite;

/**
 * 快递公司 (a shipping carrier), one row of table express.
 */
public class Express {
    String name;

    public String getName() {
        return name;
    }
}
