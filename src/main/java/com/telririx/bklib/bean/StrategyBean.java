/*
 * Holds one item of the idphoto/strategys reply. Gson fills it by field name, so the JSON keys
 * must be id, title, content and imgUrl.
 */
package com.telririx.bklib.bean;

/**
 * One photo-taking strategy item.
 */
public class StrategyBean {
    private Long id;
    private String title;
    private String content;
    /**
     * All four fields are object types, so any missing key leaves its field null.
     */
    private String imgUrl;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
