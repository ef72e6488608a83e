/*
 * Holds an order as Gson reads it from the create and details replies. Gson matches by field name,
 * which is why express_no and express_type keep their underscores. The per-order calls in
 * ApiAskService take a Long id and, on user/ paths, a no string, the same types as the id and no
 * held here.
 */
package com.telririx.bklib.bean;

/**
 * An order as the server keeps it.
 */
public class OrderBean {
    private Long id;
    private String no;
    private int type;
    private Long keyId;
    private int comType;
    private float total;
    /**
     * A missing status or comType reads as 0, which cannot be told apart from a real 0.
     */
    private int status;
    /**
     * A Long whose unit this class does not fix; it is null when missing.
     */
    private Long createTime;
    private String express_no;
    /**
     * express_type is a bare Long, while express is a nested carrier object; either can be null
     * without the other.
     */
    private Long express_type;
    private ExpressBean express;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public int getComType() {
        return comType;
    }

    public void setComType(int comType) {
        this.comType = comType;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getExpress_no() {
        return express_no;
    }

    public void setExpress_no(String express_no) {
        this.express_no = express_no;
    }

    public Long getExpress_type() {
        return express_type;
    }

    public void setExpress_type(Long express_type) {
        this.express_type = express_type;
    }

    public ExpressBean getExpress() {
        return express;
    }

    public void setExpress(ExpressBean express) {
        this.express = express;
    }
}
