/*
 * Exercises the print order details screen against the server from TestApp, on orders made by
 * IdphotoPrintActivityTest.placeOrder: cancelling an unpaid order after a confirm dialog, raising
 * the sheet count as a signed-in user before paying, and showing and copying the carrier of a paid
 * order. open builds the screen with type 4 and settles pending replies before the test acts.
 * Dialog checks go through dialogText, which searches the latest dialog's view tree for a visible
 * label by text prefix. Each test checks the screen, the server's Order and the local row from
 * DaoManager together.
 */
package com.telririx.threeidphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telririx.bklib.api.ApiAskService;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.TestApp;
import com.telririx.threeidphoto.sqlite.DaoManager;
import com.telririx.threeidphoto.sqlite.IdphotoOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Order;
import stubserver.StubServer;

/**
 * A print order's details, opened as the order list opens them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderPrintDetailsActivityTest {

    /**
     * Obtained from TestApp.server() in setUp; tests edit its orders directly to mark them paid or
     * give them shipping data.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestApp.server();
        app = RuntimeEnvironment.getApplication();
    }

    private OrderPrintDetailsActivity open(IdphotoOrder order) {
        Intent intent = new Intent(app, OrderPrintDetailsActivity.class).putExtra("type", 4).putExtra("id", order.getId());
        OrderPrintDetailsActivity activity = Robolectric.buildActivity(OrderPrintDetailsActivity.class, intent).setup().get();
        // The order's details reply lands before the test acts, as it would before a user's tap.
        TestApp.settle();
        return activity;
    }

    private static TextView view(OrderPrintDetailsActivity a, int id) {
        return a.findViewById(id);
    }

    /** The TextView of the latest dialog whose text starts with the given text. */
    private static TextView dialogText(String start) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once if the latest dialog was already dismissed, so a closed dialog cannot
        // satisfy a later check.
        assertTrue(dialog.isShowing());
        TextView found = find(dialog.getWindow().getDecorView(), start);
        // An AssertionError naming the sought text makes a missing label a test failure rather
        // than a null pointer later.
        if (found == null) throw new AssertionError("no " + start);
        return found;
    }

    /**
     * Depth-first search: a visible TextView whose text starts with start is returned before its
     * children are looked at; otherwise children are tried in order, the first match wins, and
     * null means none. A hidden group is not matched itself, but its children are still searched.
     */
    private static TextView find(View v, String start) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().toString().startsWith(start)) {
            return (TextView) v;
        }
        // The instanceof check sits in the loop condition, so a view that is not a ViewGroup runs
        // no iterations and falls through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), start);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void anUnpaidOrderCanBeCancelledAfterAsking() throws Exception {
        IdphotoOrder order = IdphotoPrintActivityTest.placeOrder(server, app);
        OrderPrintDetailsActivity activity = open(order);
        assertEquals(order.getNo(), view(activity, R.id.tvOrderNo).getText().toString());
        assertEquals("去支付", view(activity, R.id.tvPay).getText().toString());
        // An unpaid order shows cancel and hides the express button.
        assertEquals(View.VISIBLE, view(activity, R.id.tvCancelOrder).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.tvSeeExpress).getVisibility());

        view(activity, R.id.tvCancelOrder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first call only asserts the question is showing; the second finds the confirm button
        // in the same dialog and taps it.
        dialogText("您确定要取消当前订单吗？");
        dialogText("确定").performClick();
        // The cancel reply arrives asynchronously, so the test waits for the success toast before
        // checking Order.CANCELLED on the server, status 2 locally, and the pay button relabelled
        // 重新提交 with cancel hidden.
        TestApp.waitUntil(() -> "取消订单成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Order.CANCELLED, server.orders().get(order.getCloudId()).status);
        assertEquals(2, (int) DaoManager.getInstance(app).getIdphotoOrder(order.getId()).getStatus());
        assertEquals("重新提交", view(activity, R.id.tvPay).getText().toString());
        assertEquals(View.GONE, view(activity, R.id.tvCancelOrder).getVisibility());
    }

    @Test
    public void aSignedInUsersSheetChangeReachesTheServerBeforePaying() throws Exception {
        UserScreens.signIn("print");
        IdphotoOrder order = IdphotoPrintActivityTest.placeOrder(server, app);
        // A signed-in user's order number starts with U.
        assertTrue(order.getNo().startsWith("U"));
        OrderPrintDetailsActivity activity = open(order);
        // Two taps on plus take the sheet count from 1 to 3, and the totals on screen change
        // before anything is sent.
        activity.findViewById(R.id.ibtnPlus).performClick();
        activity.findViewById(R.id.ibtnPlus).performClick();
        assertEquals("3", view(activity, R.id.tvTypeNum).getText().toString());
        assertEquals("¥21.00", view(activity, R.id.tvTotal).getText().toString());
        assertEquals("¥9.00", view(activity, R.id.tvPreTotal).getText().toString());

        // Pay first pushes the new count to the server; only then is OrderPayActivity started,
        // carrying the local order id as orderId.
        view(activity, R.id.tvPay).performClick();
        TestApp.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(order.getId().longValue(), pay.getLongExtra("orderId", 0));
        Order remote = server.orders().get(order.getCloudId());
        // Server and local row now both hold count 3 on the first line and total 21.
        assertEquals(3, remote.lines.get(0).getpNum());
        assertEquals(21f, remote.total, 0.001f);
        IdphotoOrder local = DaoManager.getInstance(app).getIdphotoOrder(order.getId());
        assertEquals(21f, local.getTotal(), 0.001f);
        assertEquals(3, local.getOrderInfos().get(0).getNum());
    }

    @Test
    public void aPaidOrderShowsItsCarrierOnceShippedAndCopiesIt() throws Exception {
        IdphotoOrder order = IdphotoPrintActivityTest.placeOrder(server, app);
        // Loads the carrier list from the API into the database so the screen can turn the order's
        // expressType into a carrier name.
        DaoManager.getInstance(app).addExpressData(TestApp.api(ApiAskService.class).expressLists().execute().body().getData());
        Order remote = server.orders().get(order.getCloudId());
        // Paid on the server only; the screen picks this up when opened, hiding pay and showing
        // the express button.
        remote.status = Order.PAID;

        OrderPrintDetailsActivity activity = open(order);
        TestApp.waitUntil(() -> view(activity, R.id.tvSeeExpress).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(activity, R.id.tvPay).getVisibility());
        view(activity, R.id.tvSeeExpress).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no express number yet, the dialog only says the order is being packed.
        dialogText("订单正在努力打包中,请耐心等待!");
        dialogText("确定").performClick();

        // Carrier 1 and a number set on the server reach the local row once a new screen opens,
        // which the test waits for before tapping.
        remote.expressType = 1L;
        remote.expressNo = "SF1234567890";
        OrderPrintDetailsActivity shipped = open(order);
        TestApp.waitUntil(() -> "SF1234567890".equals(DaoManager.getInstance(app).getIdphotoOrder(order.getId()).getExpress_no()));
        view(shipped, R.id.tvSeeExpress).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog shows the carrier name looked up for expressType 1 from the stored list, then
        // the number.
        dialogText("物流快递：顺丰速运\n快递单号：SF1234567890");
        // Copy puts name:number on the clipboard and confirms with a toast.
        dialogText("复制").performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("顺丰速运:SF1234567890", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }
}
