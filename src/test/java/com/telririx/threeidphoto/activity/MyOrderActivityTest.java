/*
 * Tests the order list screen, opened with no extras, using orders that OrderFixture makes on the
 * server and in the local database before or after the screen opens. Every test calls open(),
 * which keeps the ActivityController so that tearDown can destroy the screen. Rows are read by
 * forcing a measure and layout of the ListView; rowText and click then reach views inside a row by
 * its position. The tests cover refreshing by event and by onRefresh, where each row button leads,
 * cancelling, saving and sharing a paid e-photo order's files, and showing and copying a print
 * order's carrier and number.
 */
package com.telririx.threeidphoto.activity;

import static com.telririx.threeidphoto.activity.OrderFixture.clickText;
import static com.telririx.threeidphoto.activity.OrderFixture.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telririx.bklib.bean.ExpressBean;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.TestApp;
import com.telririx.threeidphoto.config.PathConfig;
import com.telririx.threeidphoto.event.EventType;
import com.telririx.threeidphoto.event.IdphotoEvent;
import com.telririx.threeidphoto.sqlite.IdphotoOrder;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import stubserver.Order;

/**
 * My orders, opened from the profile as it opens them (no extras).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyOrderActivityTest {

    /**
     * The fixture runs API calls and stores specs and colours in its constructor, so it is rebuilt
     * before each test.
     */
    private OrderFixture fx;
    private ActivityController<MyOrderActivity> controller;

    @Before
    public void setUp() throws Exception {
        fx = new OrderFixture();
    }

    @After
    public void tearDown() {
        // Each test sets controller through open(); destroying it ends the screen's lifecycle
        // before the next test starts.
        controller.destroy();
    }

    private MyOrderActivity open() {
        controller = Robolectric.buildActivity(MyOrderActivity.class).setup();
        return controller.get();
    }

    private static View row(MyOrderActivity activity, int position) {
        ListView list = activity.findViewById(R.id.lvOrder);
        // A ListView that is not attached has no child rows until it is measured and laid out. An
        // exact 1080 by 4000 box gives room for several rows, and since the list is never
        // scrolled, the child index equals the adapter position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(position);
    }

    private static String rowText(MyOrderActivity activity, int position, int id) {
        TextView view = row(activity, position).findViewById(id);
        // A hidden view reads as an empty string, so an assertion of "" accepts both a hidden view
        // and an empty label.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** Clicks the row's view with this id, or the row itself for 0. */
    private static void click(MyOrderActivity activity, int position, int id) {
        View row = row(activity, position);
        (id == 0 ? row : row.findViewById(id)).performClick();
        // Runs the main looper's queued work so that any dialog or started screen from the click
        // exists before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listRefreshesCancelsOnServerAndStoresCarriers() throws Exception {
        MyOrderActivity activity = open();
        // The empty view shows while no order is stored.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
        // Opening the screen fetches the carriers; the test waits until four are stored.
        TestApp.waitUntil(() -> fx.dao.getExpresses().size() == 4);

        // An e-photo order (type 1) for spec 1, made after the screen opened, so the list stays
        // empty until something reloads it.
        IdphotoOrder order = fx.order(1, 1, 0, 0, 0);
        IdphotoEvent event = new IdphotoEvent();
        event.setType(EventType.CANCEL_ORDER);
        // Posting CANCEL_ORDER on the default EventBus is what reloads the open screen here; the
        // poll waits for the single row.
        EventBus.getDefault().post(event);
        TestApp.waitUntil(() -> ((ListView) activity.findViewById(R.id.lvOrder)).getCount() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.emptyView).getVisibility());
        assertEquals("待支付", rowText(activity, 0, R.id.tvOrderStatus));
        assertEquals("一寸", rowText(activity, 0, R.id.tvOrderName));
        // An unpaid e-photo order shows neither the save button nor the address button.
        assertEquals("", rowText(activity, 0, R.id.tvOrderSave));
        assertEquals("", rowText(activity, 0, R.id.tvOrderAddr));

        click(activity, 0, R.id.tvOrderPay);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        // Pay gets the local order id, whereas the address screen below gets the cloud id.
        assertEquals((long) order.getId(), pay.getLongExtra("orderId", 0));

        click(activity, 0, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderPhotoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals((long) order.getId(), details.getLongExtra("id", 0));

        click(activity, 0, R.id.tvOrderCancel);
        // Cancelling asks for confirmation; clickText taps the visible "确定" and idles the looper.
        clickText(ShadowDialog.getLatestDialog(), "确定");
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        TestApp.waitUntil(() -> "已取消".equals(rowText(activity, 0, R.id.tvOrderStatus)));
        // Cancelling updates both sides: the server's order becomes CANCELLED and the local status
        // becomes 2, after which the pay button reads "重新提交".
        assertEquals(Order.CANCELLED, fx.server.orders().get(order.getCloudId()).status);
        assertEquals(2, (int) fx.dao.getIdphotoOrder(order.getId()).getStatus());
        assertEquals("重新提交", rowText(activity, 0, R.id.tvOrderPay));
        assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());

        // A print order (type 3) added later and loaded by onRefresh; it shows at row 0, ahead of
        // the cancelled order, and offers "修改地址".
        IdphotoOrder print = fx.order(3, 1, 0, 0, 0);
        activity.onRefresh();
        TestApp.waitUntil(() -> ((ListView) activity.findViewById(R.id.lvOrder)).getCount() == 2);
        assertEquals("修改地址", rowText(activity, 0, R.id.tvOrderAddr));
        click(activity, 0, R.id.tvOrderAddr);
        Intent addr = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddAddrActivity.class.getName(), addr.getComponent().getClassName());
        assertEquals((long) print.getCloudId(), addr.getLongExtra("orderId", 0));
    }

    @Test
    public void paidPhotoOrderSavesItsGeneratedPhotosToPicturesAndShares() throws Exception {
        // A paid e-photo order with comType 1; OrderFixture has written its cut-out, crop and
        // single photo, which saving builds on.
        IdphotoOrder order = fx.paid(fx.order(1, 1, 1, 0, 0));
        MyOrderActivity activity = open();
        assertEquals("已完成", rowText(activity, 0, R.id.tvOrderStatus));

        click(activity, 0, R.id.tvOrderSave);
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.tvPhotoSave).performClick();
        // Saved photos go in a folder under picturePath named by the order number, and each file
        // name starts with "p" plus the cloud id.
        File saved = new File(PathConfig.picturePath + order.getNo());
        String name = "p" + order.getCloudId();
        // Waits for a new dialog, not the choice dialog, whose text reports the save to local
        // Pictures.
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != choice && text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("已保存本地Pictures"));
        String[] files = saved.list();
        Arrays.sort(files);
        // Sorted, '-' comes before '.', so for cloud id 7 the order is p7-1.png, p7-2.png,
        // p7-3.png, p7.png.
        assertArrayEquals(new String[]{name + "-1.png", name + "-2.png", name + "-3.png", name + ".png"}, files);
        // Saved files are announced to the media scanner by broadcast; the test requires at least
        // the base photo and the -3 file among them.
        assertTrue(OrderFixture.scanned().containsAll(Arrays.asList(Uri.fromFile(new File(saved, name + ".png")), Uri.fromFile(new File(saved, name + "-3.png")))));

        click(activity, 0, R.id.tvOrderSave);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPhotoShare).performClick();
        TestApp.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Sharing starts a chooser whose EXTRA_INTENT is the actual multi-file send intent.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(4, uris.size());
        // The shared URIs are content URIs from the app's file provider.
        assertEquals(fx.app.getPackageName() + ".file.provider", uris.get(0).getAuthority());
    }

    @Test
    public void paidPrintOrderShowsItsCarrierAndCopiesIt() throws Exception {
        fx.paid(fx.order(3, 1, 0, 0, 0));
        // A second paid print order, for spec 2; being newer, it is row 0 and the first order is
        // row 1.
        IdphotoOrder sent = fx.paid(fx.order(3, 2, 0, 0, 0));
        Order cloud = fx.server.orders().get(sent.getCloudId());
        // Only the server's copy of this order gets carrier 1 and a tracking number at first.
        cloud.expressType = 1L;
        cloud.expressNo = "SF1234567890";
        ExpressBean stored = new ExpressBean(); // carriers stored by an earlier visit: not fetched again
        stored.setId(1L);
        stored.setName("顺丰速运");
        fx.dao.addExpressData(Collections.singletonList(stored));
        MyOrderActivity activity = open();
        // A paid print order offers the tracking button and not the save button.
        assertEquals("查看物流", rowText(activity, 0, R.id.tvOrderExpress));
        assertEquals("", rowText(activity, 0, R.id.tvOrderSave));

        // Row 1's order has no number on the server, so its dialog says the order is still being
        // packed.
        click(activity, 1, R.id.tvOrderExpress);
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("努力打包"));
        clickText(ShadowDialog.getLatestDialog(), "确定");

        for (int i = 0; i < 2; i++) { // from the server, then from the stored number and carriers
            click(activity, 0, R.id.tvOrderExpress);
            TestApp.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing());
            assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("顺丰速运"));
            clickText(ShadowDialog.getLatestDialog(), "复制");
            ClipboardManager clipboard = (ClipboardManager) fx.app.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("顺丰速运:SF1234567890", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            // The number fetched in the first pass is stored on the local order, which is what the
            // second pass relies on.
            assertEquals("SF1234567890", fx.dao.getIdphotoOrder(sent.getId()).getExpress_no());
            // Clearing the clipboard makes the second pass prove a fresh copy, and nulling the
            // server's number makes it use the stored one.
            clipboard.setText("");
            cloud.expressNo = null;
        }
        // Only the carrier stored before opening remains, so the screen fetched no carriers when
        // some were already stored.
        assertEquals(1, fx.dao.getExpresses().size());
    }
}
