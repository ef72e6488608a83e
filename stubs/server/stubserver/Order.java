// A stand-in for the app's backend, written for this project: one order as the stand-in server
// keeps it. Only test code writes status 1 (paid); the server itself never does.
package stubserver;

import com.telririx.bklib.bean.OrderInfoBean;

import java.util.ArrayList;
import java.util.List;

public final class Order {
    public static final int UNPAID = 0, PAID = 1, CANCELLED = 2;

    public final long id;
    /** "T..." for a guest order, "U..." for a user order. */
    public final String no;
    /** 1 e-photo, 3 print. */
    public final int type;
    public final long keyId;
    public final long createTime;
    public final String source;
    /** The guest's photo ID, or null for a user order. */
    public final String photoId;
    /** The user's id, or null for a guest order. */
    public final Long userId;
    public volatile int status = UNPAID;
    public volatile int comType;
    public volatile float total;
    public volatile String expressNo;
    public volatile Long expressType;
    public final List<OrderInfoBean> lines = new ArrayList<>();

    Order(long id, String no, int type, long keyId, int comType, float total, String source, String photoId, Long userId) {
        this.id = id;
        this.no = no;
        this.type = type;
        this.keyId = keyId;
        this.comType = comType;
        this.total = total;
        this.source = source;
        this.photoId = photoId;
        this.userId = userId;
        this.createTime = System.currentTimeMillis() / 1000;
    }
}
