/*
 * Places print orders through IdphotoPrintActivity against the server that TestApp.server()
 * returns. printIntent recreates what the earlier screens leave behind and builds the intent for
 * spec cloud id 1 on colour cloud id 1. That means the specs, colours, cloud storage settings
 * (both in the static TencentConfig field and in SharedUtils), the cut-out and its sheet files.
 * storeAddress and submit complete the flow, and placeOrder chains them into one call that returns
 * the stored local order. The tests check address display, pricing by sheet count, the uploaded
 * sheet bytes and order lines, and that a missing address, a refused bucket or absent storage
 * settings leave no local order and open no next screen.
 */
package com.telririx.threeidphoto.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

import com.telririx.bklib.api.OtherApiService;
import com.telririx.bklib.api.ApiAskService;
import com.google.gson.Gson;
import com.telririx.bklib.bean.OrderInfoBean;
import com.telririx.bklib.bean.ProjectInfoBean;
import com.telririx.bklib.config.TencentConfig;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.photolib.utils.ImageUtils;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.TestApp;
import com.telririx.threeidphoto.config.PathConfig;
import com.telririx.threeidphoto.sqlite.DaoManager;
import com.telririx.threeidphoto.sqlite.IdphotoOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import stubserver.Order;
import stubserver.StubServer;

/**
 * The print order, opened as IdphotoSavePrintActivity opens it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdphotoPrintActivityTest {

    /**
     * Every file written below, and the idphotoName extra, use this name.
     */
    static final String NAME = "print1";

    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestApp.server();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * What the screens before the print order leave: the specs and colours stored, the project's
     * COS settings stored as the launcher stores them, the edited photo and its print sheets
     * written; then the Intent that IdphotoSavePrintActivity builds for spec 一寸 on blue.
     */
    static Intent printIntent(Application app) throws IOException {
        DaoManager dao = DaoManager.getInstance(app);
        dao.setIdphotoData(TestApp.api(ApiAskService.class).idphotoLists().execute().body().getData());
        dao.setIdphotoColorData(TestApp.api(ApiAskService.class).idphotoColorLists().execute().body().getData());
        ProjectInfoBean project = TestApp.api(OtherApiService.class).appInfo("telririx.idphoto").execute().body();
        // The storage settings are set both in the static field and in SharedUtils; the second
        // test clears both to simulate settings that never arrived.
        TencentConfig.tencentCloudBean = project.getData().getTencentCloud();
        SharedUtils.setTencentCloud(app, new Gson().toJson(project.getData().getTencentCloud()));

        // The photo is 295 by 413, the size of the spec it is ordered for.
        Bitmap photo = Bitmap.createBitmap(295, 413, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint figure = new Paint();
        figure.setColor(0xFF553322);
        canvas.drawCircle(147, 160, 70, figure);
        canvas.drawRect(40, 280, 255, 413, figure);
        // The sheet's background is the parsed stored value of colour cloud id 1.
        int blue = Color.parseColor(dao.getIdphotoColorByCloudID(1).getVal());
        Bitmap sheet = ImageUtils.generateInchsBitmap(ImageUtils.generateInchOneBitmap(photo, 295, 413, blue), 295, 413, 8, 2f, "");
        ImageUtils.writeFile(PathConfig.mattingPath + NAME + ".png", photo);
        ImageUtils.writeFile(PathConfig.mattingInchPath + NAME + ".png", sheet);
        // The same sheet bitmap is written as both the plain and the watermarked print sheet.
        ImageUtils.writeFile(PathConfig.mattingInchWatermarkPath + NAME + ".png", sheet);
        return new Intent(app, IdphotoPrintActivity.class).putExtra("id", dao.getIdphotoByCloudID(1).getId())
                .putExtra("colorId", dao.getIdphotoColorByCloudID(1).getId()).putExtra("type", 0)
                .putExtra("idphotoName", NAME).putExtra("photoPath", PathConfig.mattingPath + NAME + ".png");
    }

    static void storeAddress(Application app) {
        // The address is stored as JSON with name, mobile, area and addr keys, which the screen
        // shows as its address lines.
        SharedUtils.setTakeAddr(app, "{\"name\":\"张三\",\"mobile\":\"13800138000\",\"area\":\"广东省 深圳市 南山区\",\"addr\":\"科技园1号\"}");
    }

    /** Submits and waits for the next screen, which it returns. */
    static Intent submit(IdphotoPrintActivity activity) {
        activity.findViewById(R.id.tvSubmitPrint).performClick();
        // Submitting is asynchronous. peekNextStartedActivity waits without consuming the intent,
        // and getNextStartedActivity then takes it.
        TestApp.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** One sheet of 一寸 ordered through this screen (as a user when one is signed in): the local order. */
    static IdphotoOrder placeOrder(StubServer server, Application app) throws IOException {
        storeAddress(app);
        IdphotoPrintActivity activity = Robolectric.buildActivity(IdphotoPrintActivity.class, printIntent(app)).setup().get();
        // The next screen's orderId extra is the local order's id.
        return DaoManager.getInstance(app).getIdphotoOrder(submit(activity).getLongExtra("orderId", 0));
    }

    private static String text(IdphotoPrintActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(IdphotoPrintActivity a, int id, int times) {
        for (int i = 0; i < times; i++) a.findViewById(id).performClick();
    }

    @Test
    public void orderWithAddressUploadsTheSheetStoresTheLinesAndOpensPay() throws Exception {
        storeAddress(app);
        IdphotoPrintActivity activity = Robolectric.buildActivity(IdphotoPrintActivity.class, printIntent(app)).setup().get();
        // Name and mobile are joined by two spaces, and area and street by one.
        assertEquals("张三  13800138000", text(activity, R.id.tvNameAndMobile));
        assertEquals("广东省 深圳市 南山区 科技园1号", text(activity, R.id.tvDetailsAddr));
        // The sheet's bytes are read before submitting so they can be compared with what the
        // server received.
        byte[] sheet = Files.readAllBytes(Paths.get(PathConfig.mattingInchPath + NAME + ".png"));

        click(activity, R.id.ibtnPlus, 1);
        Intent pay = submit(activity);
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        IdphotoOrder local = DaoManager.getInstance(app).getIdphotoOrder(pay.getLongExtra("orderId", 0));
        Order order = server.orders().get(local.getCloudId());
        assertEquals("T" + order.id, local.getNo());
        // Two sheets cost 16.00, which is 2 × 10.00 less the 4.00 discount. The local and server
        // totals must agree.
        assertEquals(16f, local.getTotal(), 0.001f);
        assertEquals(16f, order.total, 0.001f);
        OrderInfoBean line = order.lines.get(0);
        assertEquals(2, line.getpNum());
        assertEquals(2, local.getOrderInfos().get(0).getNum());
        // On the server line, area and street are joined by "&039" instead of the space shown on
        // screen.
        assertEquals("广东省 深圳市 南山区&039科技园1号", line.getAddr());
        // The object key is the cover URL with the server's base URL and four more characters
        // removed. The stored object must equal the sheet file byte for byte.
        assertArrayEquals(sheet, server.objects().get(line.getCoverUrl().substring(server.baseUrl().length() + 4)));
    }

    @Test
    public void sheetsTakeTheDiscountsNoAddressIsRefusedAndAFailedUploadKeepsNoOrder() throws IOException {
        ActivityController<IdphotoPrintActivity> screen = Robolectric.buildActivity(IdphotoPrintActivity.class, printIntent(app)).setup();
        IdphotoPrintActivity activity = screen.get();
        // One sheet is shown with one decimal; the discounted totals below are shown with two.
        assertEquals("¥10.0", text(activity, R.id.tvTotal));
        click(activity, R.id.ibtnPlus, 1);
        assertEquals("2", text(activity, R.id.tvTypeNum));
        assertEquals("¥16.00", text(activity, R.id.tvTotal));
        assertEquals("已优惠¥4.00", text(activity, R.id.tvPreTotal));
        click(activity, R.id.ibtnPlus, 2);
        // Four sheets cost 28.00 against 4 × 10.00, a discount of 12.00.
        assertEquals("¥28.00", text(activity, R.id.tvTotal));
        assertEquals("已优惠¥12.00", text(activity, R.id.tvPreTotal));
        // Five taps from four stop at 1, and the total returns to the single-sheet price.
        click(activity, R.id.ibtnReduce, 5);
        assertEquals("1", text(activity, R.id.tvTypeNum));
        assertEquals("¥10.0", text(activity, R.id.tvTotal));

        int before = server.orders().size();
        click(activity, R.id.tvSubmitPrint, 1);
        assertEquals("收货地址不能为空", ShadowToast.getTextOfLatestToast());
        // Without an address, submitting only shows the toast; no order reaches the server.
        assertEquals(before, server.orders().size());
        TestApp.waitUntil(() -> SharedUtils.getCityData(app) != null);
        click(activity, R.id.rlAddAddr, 1);
        assertEquals(AddAddrActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With an address but a bucket the object store refuses, the upload fails.
        storeAddress(app);
        // Pausing and resuming makes the screen pick up the address just stored, which the submit
        // below relies on.
        screen.pause().resume();
        TencentConfig.tencentCloudBean.setCloundBucket("no-such-bucket");
        int objects = server.objects().size();
        click(activity, R.id.tvSubmitPrint, 1);
        // Even though the upload fails, the server order is created first, so the count rises by
        // one. The wait also needs the progress dialog to have closed.
        TestApp.waitUntil(() -> server.orders().size() == before + 1 && !ShadowDialog.getLatestDialog().isShowing());
        // The newest server order is taken as the one with the largest id.
        long cloudId = Collections.max(server.orders().keySet());
        assertNull(DaoManager.getInstance(app).getIdphotoOrderByCloudID(cloudId));
        // The failed upload stores no local order, adds no line to the server order, stores no
        // object and starts no screen.
        assertTrue(server.orders().get(cloudId).lines.isEmpty());
        assertEquals(objects, server.objects().size());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Without the COS settings (the start's reply never came), the upload can't begin.
        TencentConfig.tencentCloudBean = null;
        SharedUtils.setTencentCloud(app, null);
        click(activity, R.id.tvSubmitPrint, 1);
        // With no storage settings, the server order is still created, but nothing is stored
        // locally and no screen starts.
        TestApp.waitUntil(() -> server.orders().size() == before + 2 && !ShadowDialog.getLatestDialog().isShowing());
        assertNull(DaoManager.getInstance(app).getIdphotoOrderByCloudID(Collections.max(server.orders().keySet())));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
