/*
 * Keeps the app's catalogue and orders in one SQLite database. Specs with their print options,
 * colours and carriers are replaced wholesale from server lists, while orders and their lines are
 * created, updated by server id or local id, and pruned. Every read goes through query, which runs
 * the table query, turns each row into an object with a Reader and closes the cursor; first then
 * takes the first result or null. Rows carry both the server id (cloud_id) and the local _id, and
 * an order line points at its order through the order's local id in order_id.
 */
package com.telririx.threeidphoto.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telririx.bklib.bean.ExpressBean;
import com.telririx.bklib.bean.IdphotoBean;
import com.telririx.bklib.bean.IdphotoColorBean;
import com.telririx.bklib.bean.IdphotoPrintBean;
import com.telririx.bklib.bean.OrderBean;
import com.telririx.bklib.bean.OrderInfoBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 数据库管理: the app's local database (specs, colours, print specs, orders and their lines,
 * carriers). The server ids are kept as cloud_id; _id is the local row id.
 */
public class DaoManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "idphoto.db";
    /**
     * onCreate runs only when the database file does not exist yet, so a table change made there
     * reaches an existing install only if this version is raised and onUpgrade handles the change.
     */
    private static final int DB_VERSION = 1;
    /** Unpaid or cancelled orders older than this (seconds) are removed at launch. */
    private static final long OVERTIME = 24 * 60 * 60;

    private static DaoManager instance;
    private final Context context;

    /**
     * Turns the row under the cursor into one object; query calls it once per row and moves the
     * cursor itself.
     */
    private interface Reader<T> {
        T read(Cursor c);
    }

    private DaoManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /** One instance per application. */
    public static synchronized DaoManager getInstance(Context context) {
        // The application context is kept instead of the caller's, so holding the singleton does
        // not keep an activity alive. A new instance is made only when a different application
        // context arrives.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new DaoManager(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // These column names must match the names used by the read and write methods, because
        // reads fetch columns by name and getColumnIndexOrThrow throws for a missing one.
        db.execSQL("CREATE TABLE idphoto (_id INTEGER PRIMARY KEY AUTOINCREMENT, cloud_id INTEGER, name TEXT,"
                + " p_width INTEGER, p_height INTEGER, m_width INTEGER, m_height INTEGER, dpi INTEGER, bg_color TEXT,"
                + " p_id INTEGER, typesetting INTEGER, is_print INTEGER, ephoto INTEGER, file_size TEXT, price REAL,"
                + " recommend INTEGER)");
        db.execSQL("CREATE TABLE idphoto_color (_id INTEGER PRIMARY KEY AUTOINCREMENT, cloud_id INTEGER, val TEXT)");
        db.execSQL("CREATE TABLE idphoto_print (_id INTEGER PRIMARY KEY AUTOINCREMENT, cloud_id INTEGER,"
                + " p_num INTEGER, p_price REAL)");
        db.execSQL("CREATE TABLE idphoto_order (_id INTEGER PRIMARY KEY AUTOINCREMENT, cloud_id INTEGER, no TEXT,"
                + " type INTEGER, key_id INTEGER, com_type INTEGER, stype INTEGER, total REAL, status INTEGER,"
                + " create_time INTEGER, express_no TEXT, express_type INTEGER)");
        // order_id holds the local _id of idphoto_order, not the server id. No constraint links
        // the tables, so an order's lines are removed only by delOvertimeOrder or
        // deleteIdphotoOrderInfo.
        db.execSQL("CREATE TABLE idphoto_order_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, cloud_id INTEGER,"
                + " order_id INTEGER, num INTEGER, idphoto_name TEXT, type INTEGER, key_id INTEGER,"
                + " cloud_color_id INTEGER, name TEXT, mobile TEXT, addr TEXT, update_time INTEGER)");
        db.execSQL("CREATE TABLE express (_id INTEGER PRIMARY KEY AUTOINCREMENT, cloud_id INTEGER, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---------------------------------------------------------------- specs

    /**
     * @param recommendedOnly true: only the recommended specs (home list, crop size strip); false: all
     * @param keyword null or empty: no filter; else specs whose name contains it
     */
    public List<Idphoto> getIdphotoLists(boolean recommendedOnly, String keyword) {
        List<String> args = new ArrayList<>();
        // "1" is a where clause that is true for every row, so the keyword filter can always be
        // appended with AND. For example, (false, "visa") gives "1 AND name LIKE ?" with the
        // argument "%visa%".
        String where = recommendedOnly ? "recommend = 1" : "1";
        if (keyword != null && keyword.length() > 0) {
            where += " AND name LIKE ?";
            // The keyword is bound as an argument rather than pasted into the SQL, but a % or _
            // inside it still acts as a LIKE wildcard.
            args.add("%" + keyword + "%");
        }
        // Sorted by cloud_id, so lists follow the server's id order.
        return query("idphoto", where, args.toArray(new String[0]), "cloud_id", this::readIdphoto);
    }

    /** Replaces the specs and their print specs (one print row per cloud id). */
    public void setIdphotoData(List<IdphotoBean> data) {
        // A null list leaves the stored specs as they are, while an empty list clears them.
        if (data == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        // The deletes and inserts share one transaction: if anything throws, endTransaction runs
        // without setTransactionSuccessful and rolls back, so the old rows stay.
        db.beginTransaction();
        try {
            db.delete("idphoto", null, null);
            db.delete("idphoto_print", null, null);
            // Several specs can share one print option, and this set keeps only the first row per
            // print cloud id; for example, three specs with print id 7 give one idphoto_print row.
            // A print with no id is not stored.
            Set<Long> printIds = new HashSet<>();
            for (IdphotoBean b : data) {
                ContentValues v = new ContentValues();
                v.put("cloud_id", b.getId());
                v.put("name", b.getName());
                v.put("p_width", b.getPWidth());
                v.put("p_height", b.getPHeight());
                v.put("m_width", b.getMWidth());
                v.put("m_height", b.getMHeight());
                v.put("dpi", b.getDpi());
                v.put("bg_color", b.getBgColor());
                v.put("p_id", b.getPId());
                v.put("typesetting", b.getTypesetting());
                v.put("is_print", b.getIsPrint());
                v.put("ephoto", b.getEphoto());
                v.put("file_size", b.getFileSize());
                v.put("price", b.getPrice());
                v.put("recommend", b.getRecommend());
                db.insert("idphoto", null, v);
                IdphotoPrintBean p = b.getPrint();
                if (p != null && p.getId() != null && printIds.add(p.getId())) {
                    ContentValues pv = new ContentValues();
                    pv.put("cloud_id", p.getId());
                    pv.put("p_num", p.getpNum());
                    pv.put("p_price", p.getPPrice());
                    db.insert("idphoto_print", null, pv);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** @return null when no spec has this local id (0 included) */
    public Idphoto getIdphoto(long id) {
        return first(query("idphoto", "_id = ?", args(id), null, this::readIdphoto));
    }

    public Idphoto getIdphotoByCloudID(long cloudId) {
        return first(query("idphoto", "cloud_id = ?", args(cloudId), null, this::readIdphoto));
    }

    // ---------------------------------------------------------------- colours

    /** @param val null: every colour; else the colours with this value */
    public List<IdphotoColor> getIdphotoColorLists(String val) {
        return val == null ? query("idphoto_color", null, null, "cloud_id", this::readColor)
                : query("idphoto_color", "val = ?", new String[]{val}, "cloud_id", this::readColor);
    }

    /** Replaces the colours. */
    public void setIdphotoColorData(List<IdphotoColorBean> data) {
        if (data == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("idphoto_color", null, null);
            for (IdphotoColorBean b : data) {
                ContentValues v = new ContentValues();
                v.put("cloud_id", b.getId());
                v.put("val", b.getVal());
                db.insert("idphoto_color", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The colours with these cloud ids, in the given order; unknown or blank ids are skipped. */
    public List<IdphotoColor> getIdphotoColorByCloudIDs(List<String> cloudIds) {
        // Runs one query per id. The result keeps the input order and drops ids with no match, so
        // ["3", " ", "9"] with no stored colour 9 gives just colour 3.
        List<IdphotoColor> list = new ArrayList<>();
        if (cloudIds == null) {
            return list;
        }
        for (String s : cloudIds) {
            if (s == null || s.trim().isEmpty()) {
                continue;
            }
            List<IdphotoColor> found = query("idphoto_color", "cloud_id = ?", new String[]{s.trim()}, null, this::readColor);
            if (!found.isEmpty()) {
                list.add(found.get(0));
            }
        }
        return list;
    }

    public IdphotoColor getIdphotoColorByCloudID(long cloudId) {
        return first(query("idphoto_color", "cloud_id = ?", args(cloudId), null, this::readColor));
    }

    public IdphotoColor getIdphotoColor(long localId) {
        return first(query("idphoto_color", "_id = ?", args(localId), null, this::readColor));
    }

    // ---------------------------------------------------------------- print specs

    public IdphotoPrint getIdphotoPrintByCloudID(long pId) {
        // Only p_num and p_price are copied into the returned object.
        return first(query("idphoto_print", "cloud_id = ?", args(pId), null, c -> {
            IdphotoPrint p = new IdphotoPrint();
            p.pNum = c.getInt(c.getColumnIndexOrThrow("p_num"));
            p.pPrice = c.getFloat(c.getColumnIndexOrThrow("p_price"));
            return p;
        }));
    }

    // ---------------------------------------------------------------- orders

    /**
     * Stores a new local order from the server's order.
     *
     * @param type the flow type (0 make, 1 crop, 2 matting, 3 retake), kept as stype
     * @return the order with its local id, or null when data is null
     */
    public IdphotoOrder createOrder(OrderBean data, int type) {
        if (data == null) {
            return null;
        }
        // stype holds the caller's flow type, while type is the server's order type; the other
        // columns copy the server order.
        ContentValues v = new ContentValues();
        v.put("cloud_id", data.getId());
        v.put("no", data.getNo());
        v.put("type", data.getType());
        v.put("key_id", data.getKeyId());
        v.put("com_type", data.getComType());
        v.put("stype", type);
        v.put("total", data.getTotal());
        v.put("status", data.getStatus());
        v.put("create_time", data.getCreateTime());
        v.put("express_no", data.getExpress_no());
        v.put("express_type", data.getExpress_type());
        long id = getWritableDatabase().insert("idphoto_order", null, v);
        // insert returns -1 on failure, which gives null. Otherwise the row is read back by its
        // new local id, so the caller gets what was actually stored.
        return id < 0 ? null : getIdphotoOrder(id);
    }

    public IdphotoOrder updateOrderTotal(IdphotoOrder order, float total) {
        if (order == null) {
            return null;
        }
        ContentValues v = new ContentValues();
        v.put("total", total);
        // The row is found by local id, and the same total is written into the passed object, so a
        // caller holding it sees the new value without reading it again.
        getWritableDatabase().update("idphoto_order", v, "_id = ?", args(order.id));
        order.total = total;
        return order;
    }

    public IdphotoOrder getIdphotoOrder(long localId) {
        return first(query("idphoto_order", "_id = ?", args(localId), null, this::readOrder));
    }

    public IdphotoOrder getIdphotoOrderByCloudID(long cloudId) {
        return first(query("idphoto_order", "cloud_id = ?", args(cloudId), null, this::readOrder));
    }

    /** Every local order, newest first. */
    public List<IdphotoOrder> getIdphotoOrderLists() {
        // Orders with the same create_time are ordered by local id, newest first.
        return query("idphoto_order", null, null, "create_time DESC, _id DESC", this::readOrder);
    }

    public void deleteOrder(long localId) {
        // Only the order row is removed; its lines stay until deleteIdphotoOrderInfo is called
        // with the same local id.
        getWritableDatabase().delete("idphoto_order", "_id = ?", args(localId));
    }

    /** Removes the unpaid (0) and cancelled (2) orders created over 24 hours ago, with their lines. */
    public void delOvertimeOrder() {
        // The cutoff is the current time in seconds minus 86400; at 1000000 s, for example, orders
        // created before 913600 s go. create_time must hold seconds for this cutoff to mean one
        // day.
        String[] before = args(System.currentTimeMillis() / 1000 - OVERTIME);
        String stale = "status IN (0, 2) AND create_time < ?";
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Lines are deleted first because their subquery selects orders by the same rule, and
            // once those orders are gone it would match none. The two deletes share a transaction,
            // so both apply or neither does.
            db.delete("idphoto_order_info", "order_id IN (SELECT _id FROM idphoto_order WHERE " + stale + ")", before);
            db.delete("idphoto_order", stale, before);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Finds the order by server id, whereas updateOrderTotal and deleteOrder use the local id.
     */
    public void updateIdphotoOrderStatus(Long cloudId, int status) {
        ContentValues v = new ContentValues();
        v.put("status", status);
        updateOrder(cloudId, v);
    }

    public void updateOrderExpress(Long cloudId, Long expressType, String expressNo) {
        ContentValues v = new ContentValues();
        v.put("express_type", expressType);
        v.put("express_no", expressNo);
        updateOrder(cloudId, v);
    }

    public void updateIdphotoOrderComType(Long cloudId, int comType, float total) {
        ContentValues v = new ContentValues();
        v.put("com_type", comType);
        v.put("total", total);
        updateOrder(cloudId, v);
    }

    private void updateOrder(Long cloudId, ContentValues v) {
        // A null server id skips the update instead of being bound into the query.
        if (cloudId != null) {
            getWritableDatabase().update("idphoto_order", v, "cloud_id = ?", args(cloudId));
        }
    }

    // ---------------------------------------------------------------- order lines

    /**
     * Adds a line to a local order.
     *
     * @param cloudColorId cloud id of the chosen colour, 0 when none
     * @param cloudId      the line's server id, null when the server keeps none
     */
    public void addIdphotoOrderInfo(long orderLocalId, int num, String idphotoName, int type, Long keyId,
                                    long cloudColorId, Long cloudId) {
        ContentValues v = new ContentValues();
        // A null cloudId is stored as NULL, and such a line can't be reached later by the
        // server-id update of its sheets.
        v.put("cloud_id", cloudId);
        v.put("order_id", orderLocalId);
        v.put("num", num);
        v.put("idphoto_name", idphotoName);
        v.put("type", type);
        v.put("key_id", keyId);
        v.put("cloud_color_id", cloudColorId);
        getWritableDatabase().insert("idphoto_order_info", null, v);
    }

    /** Adds a line from the server's order line (sheets, colour, address). */
    public void addIdphotoOrderInfo(OrderInfoBean info, long orderLocalId, String idphotoName) {
        if (info == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("cloud_id", info.getId());
        v.put("order_id", orderLocalId);
        v.put("num", info.getpNum());
        v.put("idphoto_name", idphotoName);
        v.put("type", info.getType());
        v.put("key_id", info.getKeyId());
        // The server's extend id is stored as the line's colour cloud id.
        v.put("cloud_color_id", info.getExtendId());
        v.put("name", info.getName());
        v.put("mobile", info.getMobile());
        v.put("addr", info.getAddr());
        v.put("update_time", info.getUpdateTime());
        getWritableDatabase().insert("idphoto_order_info", null, v);
    }

    /** Sets the address on every line of a local order. */
    public void updateIdphotoOrderInfo(long orderLocalId, String name, String mobile, String addr) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("mobile", mobile);
        v.put("addr", addr);
        // Lines are matched by local order id, so every line of that order gets the same address.
        getWritableDatabase().update("idphoto_order_info", v, "order_id = ?", args(orderLocalId));
    }

    /** Sets the sheets of the line with this server id. */
    public void updateIdphotoOrderInfo(Long cloudId, int pNum, Long updateTime) {
        if (cloudId == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("num", pNum);
        v.put("update_time", updateTime);
        getWritableDatabase().update("idphoto_order_info", v, "cloud_id = ?", args(cloudId));
    }

    public void deleteIdphotoOrderInfo(long orderLocalId) {
        getWritableDatabase().delete("idphoto_order_info", "order_id = ?", args(orderLocalId));
    }

    List<IdphotoOrderInfo> getOrderInfos(Long orderLocalId) {
        // Lines come back in insertion order (_id), and only sheets, spec name, key id, colour id
        // and address are copied into each result.
        return query("idphoto_order_info", "order_id = ?", args(orderLocalId), "_id", c -> {
            IdphotoOrderInfo i = new IdphotoOrderInfo();
            i.num = c.getInt(c.getColumnIndexOrThrow("num"));
            i.idphotoName = c.getString(c.getColumnIndexOrThrow("idphoto_name"));
            i.keyId = c.getLong(c.getColumnIndexOrThrow("key_id"));
            i.cloudColorId = c.getLong(c.getColumnIndexOrThrow("cloud_color_id"));
            i.name = c.getString(c.getColumnIndexOrThrow("name"));
            i.mobile = c.getString(c.getColumnIndexOrThrow("mobile"));
            i.addr = c.getString(c.getColumnIndexOrThrow("addr"));
            return i;
        });
    }

    // ---------------------------------------------------------------- carriers

    public List<Express> getExpresses() {
        return query("express", null, null, "cloud_id", this::readExpress);
    }

    /** Replaces the carriers. */
    public void addExpressData(List<ExpressBean> data) {
        if (data == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("express", null, null);
            for (ExpressBean b : data) {
                ContentValues v = new ContentValues();
                v.put("cloud_id", b.getId());
                v.put("name", b.getName());
                db.insert("express", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public Express getExpressByCloudID(Long cloudId) {
        // A null id returns null without running a query.
        return cloudId == null ? null
                : first(query("express", "cloud_id = ?", args(cloudId), null, this::readExpress));
    }

    // ---------------------------------------------------------------- rows

    private <T> List<T> query(String table, String where, String[] args, String orderBy, Reader<T> reader) {
        List<T> list = new ArrayList<>();
        // The null projection fetches every column, which the readers rely on when they look up
        // columns by name.
        Cursor c = getReadableDatabase().query(table, null, where, args, null, null, orderBy);
        try {
            while (c.moveToNext()) {
                list.add(reader.read(c));
            }
        } finally {
            // Closed in finally, so a reader that throws does not leak the cursor.
            c.close();
        }
        return list;
    }

    private static <T> T first(List<T> list) {
        // An empty result becomes null, which is what the single-row getters return when no row
        // matches.
        return list.isEmpty() ? null : list.get(0);
    }

    private static String[] args(Long value) {
        // Binds one id as text; long arguments are boxed to Long on the way in.
        return new String[]{String.valueOf(value)};
    }

    /**
     * Fills an Idphoto by column name; the recommend column is used only as a filter in
     * getIdphotoLists.
     */
    private Idphoto readIdphoto(Cursor c) {
        Idphoto i = new Idphoto();
        i.id = c.getLong(c.getColumnIndexOrThrow("_id"));
        i.cloudId = c.getLong(c.getColumnIndexOrThrow("cloud_id"));
        i.name = c.getString(c.getColumnIndexOrThrow("name"));
        i.pWidth = c.getInt(c.getColumnIndexOrThrow("p_width"));
        i.pHeight = c.getInt(c.getColumnIndexOrThrow("p_height"));
        i.mWidth = c.getInt(c.getColumnIndexOrThrow("m_width"));
        i.mHeight = c.getInt(c.getColumnIndexOrThrow("m_height"));
        i.dpi = c.getInt(c.getColumnIndexOrThrow("dpi"));
        i.bgColor = c.getString(c.getColumnIndexOrThrow("bg_color"));
        i.pId = c.getLong(c.getColumnIndexOrThrow("p_id"));
        i.typesetting = c.getInt(c.getColumnIndexOrThrow("typesetting"));
        i.isPrint = c.getInt(c.getColumnIndexOrThrow("is_print"));
        i.ephoto = c.getInt(c.getColumnIndexOrThrow("ephoto"));
        i.fileSize = c.getString(c.getColumnIndexOrThrow("file_size"));
        i.price = c.getFloat(c.getColumnIndexOrThrow("price"));
        return i;
    }

    private IdphotoColor readColor(Cursor c) {
        IdphotoColor i = new IdphotoColor();
        i.id = c.getLong(c.getColumnIndexOrThrow("_id"));
        i.cloudId = c.getLong(c.getColumnIndexOrThrow("cloud_id"));
        i.val = c.getString(c.getColumnIndexOrThrow("val"));
        return i;
    }

    private IdphotoOrder readOrder(Cursor c) {
        IdphotoOrder o = new IdphotoOrder();
        o.id = c.getLong(c.getColumnIndexOrThrow("_id"));
        o.cloudId = c.getLong(c.getColumnIndexOrThrow("cloud_id"));
        o.no = c.getString(c.getColumnIndexOrThrow("no"));
        o.type = c.getInt(c.getColumnIndexOrThrow("type"));
        o.keyId = c.getLong(c.getColumnIndexOrThrow("key_id"));
        o.comType = c.getInt(c.getColumnIndexOrThrow("com_type"));
        o.stype = c.getInt(c.getColumnIndexOrThrow("stype"));
        o.total = c.getFloat(c.getColumnIndexOrThrow("total"));
        o.status = c.getInt(c.getColumnIndexOrThrow("status"));
        o.createTime = c.getLong(c.getColumnIndexOrThrow("create_time"));
        o.express_no = c.getString(c.getColumnIndexOrThrow("express_no"));
        int et = c.getColumnIndexOrThrow("express_type");
        // express_type is checked for NULL so that an order without a carrier reads as null rather
        // than as a number.
        o.express_type = c.isNull(et) ? null : c.getLong(et);
        // Every order read here carries a reference back to this manager.
        o.daoManager = this;
        return o;
    }

    private Express readExpress(Cursor c) {
        Express e = new Express();
        // Only the carrier's name is copied.
        e.name = c.getString(c.getColumnIndexOrThrow("name"));
        return e;
    }
}
