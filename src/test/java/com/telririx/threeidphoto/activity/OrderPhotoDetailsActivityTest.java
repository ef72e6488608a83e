/*
 * Drives the photo order details screen under Robolectric against the server held by OrderFixture,
 * through three flows: changing the background bundle before paying, cancelling an unpaid order,
 * and saving a paid photo to Pictures. Each test opens the screen through open, which builds and
 * sets up a controller, keeps it so tearDown can destroy it, and settles pending replies so the
 * first state shown comes from the server. Labels are read through text, which treats a hidden
 * view as empty. Each check compares the screen with the server's copy of the order and with the
 * local row read through fx.dao.
 */
package com.telririx.threeidphoto.activity;

import static com.telririx.threeidphoto.activity.OrderFixture.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telririx.threeidphoto.MainActivity;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.TestApp;
import com.telririx.threeidphoto.config.PathConfig;
import com.telririx.threeidphoto.sqlite.IdphotoOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.Order;

/**
 * The photo order's details, opened as the order list (type 4) or the pay screen opens it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderPhotoDetailsActivityTest {

    private OrderFixture fx;
    /**
     * Holds every controller open builds, including the several one test may open for the same
     * order, so each is destroyed after the test.
     */
    private final List<ActivityController<OrderPhotoDetailsActivity>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        fx = new OrderFixture();
    }

    @After
    public void tearDown() {
        controllers.forEach(ActivityController::destroy);
    }

    /**
     * The type extra picks where the screen came from: the tests use 4 for the order list, 1 for
     * after paying and 0 for the spec screen, and the back button's target depends on it.
     */
    private OrderPhotoDetailsActivity open(IdphotoOrder order, int type) {
        Intent intent = new Intent(fx.app, OrderPhotoDetailsActivity.class).putExtra("type", type).putExtra("id", order.getId());
        controllers.add(Robolectric.buildActivity(OrderPhotoDetailsActivity.class, intent).setup());
        // The order's details reply lands before the test acts, as it would before a user's tap.
        TestApp.settle();
        // The controller just added is the last in the list, so this returns the activity opened
        // by this call.
        return controllers.get(controllers.size() - 1).get();
    }

    private static String text(OrderPhotoDetailsActivity activity, int id) {
        TextView view = activity.findViewById(id);
        // A hidden label reads as "", so assertEquals("", ...) checks that a button is gone rather
        // than that its text is blank.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private static void click(OrderPhotoDetailsActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, such as showing a dialog, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bundleChangeIsSentToTheServerBeforePaying() throws Exception {
        IdphotoOrder order = fx.order(1, 1, 0, 0, 0);
        OrderPhotoDetailsActivity activity = open(order, 4);
        assertEquals("一寸", text(activity, R.id.tvIdphotoName));
        assertEquals(order.getNo(), text(activity, R.id.tvOrderNo));
        assertEquals("去支付", text(activity, R.id.tvPayAndSave));
        assertEquals("取消订单", text(activity, R.id.tvCancelOrder));
        assertEquals("¥9.90", text(activity, R.id.tvSubtotal));

        // Selecting the multi-background bundle moves the shown subtotal from ¥9.90 to ¥14.90; the
        // server is only updated once pay is tapped.
        click(activity, R.id.ivSelectMultiBg);
        assertEquals("¥14.90", text(activity, R.id.tvSubtotal));
        // Pay sends the changed bundle first, so the test waits for the pay screen to be started,
        // then checks comType 1 and total 14.9 on both the server and the stored order.
        click(activity, R.id.tvPayAndSave);
        TestApp.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals((long) order.getId(), pay.getLongExtra("orderId", 0));
        Order cloud = fx.server.orders().get(order.getCloudId());
        assertEquals(1, cloud.comType);
        assertEquals(14.9f, cloud.total, 0.001f);
        IdphotoOrder stored = fx.dao.getIdphotoOrder(order.getId());
        assertEquals(1, stored.getComType());
        assertEquals(14.9f, stored.getTotal(), 0.001f);

        // Pausing and resuming reloads the order; it already carries the bundle, so the second pay
        // tap starts OrderPayActivity without waiting.
        controllers.get(0).pause().resume();
        click(activity, R.id.tvPayAndSave); // the bundle is on the order now: straight to pay
        assertEquals(OrderPayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        fx.paid(order); // paid, and stored so by the pay screen, which then closes
        // After fx.paid the resumed screen reads the paid state, so the pay button becomes the
        // save button and the cancel button is hidden.
        controllers.get(0).pause().resume();
        assertEquals("保存证照", text(activity, R.id.tvPayAndSave));
        assertEquals("", text(activity, R.id.tvCancelOrder));
    }

    @Test
    public void cancelOnServerOffersResubmitAndBackGoesWhereTheOrderCameFrom() throws Exception {
        IdphotoOrder order = fx.order(1, 2, 0, 0, 0);
        OrderPhotoDetailsActivity activity = open(order, 4);
        // Cancel asks first; tapping 确定 in the latest dialog sends the cancel, and the test waits
        // until the pay button's label switches to 重新提交.
        click(activity, R.id.tvCancelOrder);
        clickText(ShadowDialog.getLatestDialog(), "确定");
        TestApp.waitUntil(() -> "重新提交".equals(text(activity, R.id.tvPayAndSave)));
        assertEquals("", text(activity, R.id.tvCancelOrder));
        assertEquals(Order.CANCELLED, fx.server.orders().get(order.getCloudId()).status);
        // Local status 2 mirrors Order.CANCELLED on the server.
        assertEquals(2, (int) fx.dao.getIdphotoOrder(order.getId()).getStatus());

        // Opened with type 4, back starts nothing and just finishes, leaving the list underneath.
        click(activity, R.id.ibtnBack);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());

        // The same order opened with type 1 goes to MainActivity on back; opened with type 0 it
        // goes to photoInfoActivity for the order's spec, here 二寸, with backType 100001.
        OrderPhotoDetailsActivity afterPay = open(order, 1);
        click(afterPay, R.id.ibtnBack);
        assertEquals(MainActivity.class.getName(), shadowOf(afterPay).getNextStartedActivity().getComponent().getClassName());
        OrderPhotoDetailsActivity fromSpec = open(order, 0);
        click(fromSpec, R.id.ibtnBack);
        Intent spec = shadowOf(fromSpec).getNextStartedActivity();
        assertEquals(photoInfoActivity.class.getName(), spec.getComponent().getClassName());
        assertEquals("二寸", fx.dao.getIdphoto(spec.getLongExtra("id", 0)).getName());
        assertEquals(100001, spec.getIntExtra("backType", 0));
    }

    @Test
    public void paymentFoundOnTheServerThenSavesThePhotoToPictures() throws Exception {
        IdphotoOrder order = fx.order(1, 1, 0, 0, 0);
        // The server already says paid while the local row does not, so opening the screen must
        // fetch the status, store 1 locally and turn the button to save.
        fx.server.orders().get(order.getCloudId()).status = Order.PAID;
        OrderPhotoDetailsActivity activity = open(order, 4);
        TestApp.waitUntil(() -> "保存证照".equals(text(activity, R.id.tvPayAndSave)));
        assertEquals(1, (int) fx.dao.getIdphotoOrder(order.getId()).getStatus());
        assertEquals("", text(activity, R.id.tvCancelOrder));

        click(activity, R.id.tvPayAndSave);
        // The save button opens a choice dialog; its save item writes the file, and completion
        // shows as a new dialog whose text contains 已保存本地Pictures.
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.tvPhotoSave).performClick();
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != choice && OrderFixture.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("已保存本地Pictures"));
        // The photo is written into a folder named by the order number under
        // PathConfig.picturePath, as the only file p<cloudId>.png, and its Uri must appear in
        // OrderFixture.scanned().
        File saved = new File(PathConfig.picturePath + order.getNo());
        assertTrue(new File(saved, "p" + order.getCloudId() + ".png").isFile());
        assertEquals(1, saved.list().length);
        assertTrue(OrderFixture.scanned().contains(Uri.fromFile(new File(saved, "p" + order.getCloudId() + ".png"))));
    }
}
