/*
 * Holds one photo spec as Gson reads it from the idphoto/lists reply. Gson matches JSON keys to
 * field names, so getter names such as getPWidth play no part in parsing.
 */
package com.telririx.bklib.bean;

/**
 * An ID-photo spec: sizes, dpi, background colour cloud ids, price and print spec.
 */
public class IdphotoBean {
    private Long id;
    private String name;
    /**
     * A missing size reads as 0, so code that divides by one of these sizes must handle 0.
     */
    private int pWidth;
    private int pHeight;
    private int mWidth;
    private int mHeight;
    /**
     * Integer rather than int, so it is null when missing and must be checked before unboxing.
     */
    private Integer dpi;
    /**
     * Kept as the plain string the server sends; nothing in this class parses it.
     */
    private String bgColor;
    private Long pId;
    private int typesetting;
    private int isPrint;
    private int ephoto;
    /**
     * Text, not a number, so arithmetic needs the caller to parse it.
     */
    private String fileSize;
    /**
     * A float, so sums can round. For example, 0.1f + 0.2f is not exactly 0.3f.
     */
    private float price;
    private int recommend;
    /**
     * Null when the spec has no print object.
     */
    private IdphotoPrintBean print;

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

    public int getPWidth() {
        return pWidth;
    }

    public void setPWidth(int pWidth) {
        this.pWidth = pWidth;
    }

    public int getPHeight() {
        return pHeight;
    }

    public void setPHeight(int pHeight) {
        this.pHeight = pHeight;
    }

    public int getMWidth() {
        return mWidth;
    }

    public void setMWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    public int getMHeight() {
        return mHeight;
    }

    public void setMHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public Integer getDpi() {
        return dpi;
    }

    public void setDpi(Integer dpi) {
        this.dpi = dpi;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public Long getPId() {
        return pId;
    }

    public void setPId(Long pId) {
        this.pId = pId;
    }

    public int getTypesetting() {
        return typesetting;
    }

    public void setTypesetting(int typesetting) {
        this.typesetting = typesetting;
    }

    public int getIsPrint() {
        return isPrint;
    }

    public void setIsPrint(int isPrint) {
        this.isPrint = isPrint;
    }

    public int getEphoto() {
        return ephoto;
    }

    public void setEphoto(int ephoto) {
        this.ephoto = ephoto;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public IdphotoPrintBean getPrint() {
        return print;
    }

    public void setPrint(IdphotoPrintBean print) {
        this.print = print;
    }
}
