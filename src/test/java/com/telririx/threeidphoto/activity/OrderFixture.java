package com.telririx.threeidphoto.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telririx.bklib.api.ApiAskService;
import com.telririx.bklib.api.OtherApiService;
import com.telririx.bklib.bean.OrderBean;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.photolib.utils.ImageUtils;
import com.telririx.threeidphoto.TestApp;
import com.telririx.threeidphoto.config.PathConfig;
import com.telririx.threeidphoto.sqlite.DaoManager;
import com.telririx.threeidphoto.sqlite.IdphotoOrder;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Order;
import stubserver.StubServer;

/**
 * Orders for the order screens' tests: made on the stand-in server through the app's API, stored
 * as IdphotoSaveActivity stores them (order, line and the order folders' files), the specs and
 * colours stored from the server's lists, the multi-colour price from its app info.
 */
public final class OrderFixture {

    public final StubServer server = TestApp.server();
    public final Application app = RuntimeEnvironment.getApplication();
    public final DaoManager dao = DaoManager.getInstance(app);
    private final ApiAskService api;

    /** Also grants the storage permissions that saving asks for. */
    public OrderFixture() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        api = TestApp.api(ApiAskService.class);
        SharedUtils.setBaseMultiPrice(app, TestApp.api(OtherApiService.class).appInfo("telririx.idphoto").execute().body().getData().getMultiPrice());
        dao.setIdphotoData(api.idphotoLists().execute().body().getData());
        dao.setIdphotoColorData(api.idphotoColorLists().execute().body().getData());
    }

    /**
     * A guest order of this type (1 e-photo, 3 print) for spec keyId, flow type stype, with one
     * line named after the order and, for an e-photo, its cut-out, crop and single photo.
     */
    public IdphotoOrder order(int type, long keyId, int comType, int stype, long colourId) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("type", "" + type);
        params.put("keyId", "" + keyId);
        params.put("comType", "" + comType);
        params.put("source", "证件照③QQ");
        OrderBean data = api.createOrder("threeidphoto", params).execute().body().getData();
        IdphotoOrder order = dao.createOrder(data, stype);
        String name = "p" + data.getId();
        dao.addIdphotoOrderInfo(order.getId(), 1, name, type, keyId, colourId, null);
        if (type == 1) {
            ImageUtils.writeFile(PathConfig.orderCutPath + name + ".png", person(Color.TRANSPARENT, 120, 160));
            ImageUtils.writeFile(PathConfig.orderCCutPath + name + ".png", person(Color.TRANSPARENT, 120, 168));
            ImageUtils.writeFile(PathConfig.orderOncePhotoPath + name + ".png", person(Color.WHITE, 295, 413));
        }
        return dao.getIdphotoOrder(order.getId());
    }

    /** Paid on the server (as only a test may) and stored so, as the pay screen's check stores it. */
    public IdphotoOrder paid(IdphotoOrder order) {
        server.orders().get(order.getCloudId()).status = Order.PAID;
        dao.updateIdphotoOrderStatus(order.getCloudId(), Order.PAID);
        return dao.getIdphotoOrder(order.getId());
    }

    /** A darker head and shoulders on a plain background. */
    public static Bitmap person(int background, int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(background);
        Canvas c = new Canvas(b);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(0xFF503C32);
        c.drawOval(w * 0.3f, h * 0.15f, w * 0.7f, h * 0.55f, p);
        c.drawRect(w * 0.1f, h * 0.6f, w * 0.9f, h, p);
        return b;
    }

    /** Clicks the view of the dialog that shows this text (the confirm popups' buttons). */
    public static void clickText(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no " + text);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The files that the app asked the media scanner to index. */
    public static List<Uri> scanned() {
        List<Uri> files = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())) {
                files.add(intent.getData());
            }
        }
        return files;
    }

    /** The text of the dialog's views, joined. */
    public static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder s = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                s.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return s.toString();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
