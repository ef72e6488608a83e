package com.telririx.threeidphoto.sqlite;

/**
 * 冲印规格 (a print-sheet spec), one row of table idphoto_print: photos per sheet and sheet price.
 */
public class IdphotoPrint {
    int pNum;
    float pPrice;

    public int getPNum() {
        return pNum;
    }

    public float getPPrice() {
        return pPrice;
    }
}
