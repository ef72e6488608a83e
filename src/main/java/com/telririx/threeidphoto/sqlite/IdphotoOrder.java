package com.telririx.threeidphoto.sqlite;

import java.util.List;

/**
 * 订单 (a local order), one row of table idphoto_order. no starts with "T" (one-click order) or
 * "U" (user order); type 1 = e-photo, 3 = print; status 0 = unpaid, 1 = paid, 2 = cancelled;
 * stype is the flow type (0 make, 1 crop, 2 matting, 3 retake); createTime is in seconds.
 */
public class IdphotoOrder {
    Long id;
    Long cloudId;
    String no;
    int type;
    Long keyId;
    int comType;
    int stype;
    float total;
    Integer status;
    Long createTime;
    String express_no;
    Long express_type;
    DaoManager daoManager;

    public Long getId() {
        return id;
    }

    public Long getCloudId() {
        return cloudId;
    }

    public String getNo() {
        return no;
    }

    public int getType() {
        return type;
    }

    /** Cloud id of the spec, 0 for the original size. */
    public Long getKeyId() {
        return keyId;
    }

    public int getComType() {
        return comType;
    }

    public void setComType(int comType) {
        this.comType = comType;
    }

    public int getStype() {
        return stype;
    }

    public float getTotal() {
        return total;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getCreateTime() {
        return createTime;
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

    /** The order's lines, read from the database on each call. */
    public List<IdphotoOrderInfo> getOrderInfos() {
        return daoManager.getOrderInfos(id);
    }
}
