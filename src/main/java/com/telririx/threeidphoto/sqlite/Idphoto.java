/*
 * Holds one photo spec as plain fields with getters and no setters. Code in this package writes
 * the package-private fields directly, and other code reads them through the getters.
 */
package com.telririx.threeidphoto.sqlite;

/**
 * 证件照规格 (a photo spec), one row of table idphoto. Filled by DaoManager.
 */
public class Idphoto {
    Long id;
    Long cloudId;
    String name;
    int pWidth;
    int pHeight;
    int mWidth;
    int mHeight;
    /**
     * The int sizes read 0 when unset, but dpi and the Long ids are boxed and can be null, so
     * callers that unbox them must check first.
     */
    Integer dpi;
    String bgColor;
    Long pId;
    int typesetting;
    int isPrint;
    int ephoto;
    String fileSize;
    float price;

    public Long getId() {
        return id;
    }

    public Long getCloudId() {
        return cloudId;
    }

    public String getName() {
        return name;
    }

    public int getPWidth() {
        return pWidth;
    }

    public int getPHeight() {
        return pHeight;
    }

    public int getMWidth() {
        return mWidth;
    }

    public int getMHeight() {
        return mHeight;
    }

    public Integer getDpi() {
        return dpi;
    }

    /** Comma-separated IdphotoColor cloud ids. */
    public String getBgColor() {
        return bgColor;
    }

    /** Cloud id of the print spec, 0 when none. */
    public Long getPId() {
        return pId;
    }

    public int getTypesetting() {
        return typesetting;
    }

    public int getIsPrint() {
        return isPrint;
    }

    public int getEphoto() {
        return ephoto;
    }

    public String getFileSize() {
        return fileSize;
    }

    public float getPrice() {
        return price;
    }
}
