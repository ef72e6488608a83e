/*
 * Exercises AddAddrActivity against the StubServer from TestApp. The first test goes through the
 * form's checks, each reported by a toast in a fixed order, then saves a guest's address under the
 * stored photo ID. It reopens the screen with that address, then saves again after sign-in under
 * the user's key. The second test opens the screen from an order's details and checks the new
 * address on the server's order line, in the local order and on the details screen after a
 * restart. It also fills a first address for an order that has none. The helpers type and read
 * fields, tap save and pick cities in the chooser dialog.
 */
package com.telririx.threeidphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.telririx.bklib.bean.UserBean;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.UserContact;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

/**
 * The address screen, opened as the print order (no extras) and an order's details
 * (its cloud id) open it, with the city chooser, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddAddrActivityTest {

    /**
     * Used to inspect the addresses and orders the app sent.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestApp.server();
        app = RuntimeEnvironment.getApplication();
        // A fresh process: no city lists in memory yet.
        UserContact.listProvinces = UserContact.listCitys = UserContact.listAreas = null;
    }

    private static void type(AddAddrActivity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(AddAddrActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the latest toast. If a save shows no toast, the text of an earlier toast comes back.
     */
    private static String save(AddAddrActivity a) {
        a.findViewById(R.id.btnSave).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the chooser and picks each name in turn. */
    private static void chooseCity(AddAddrActivity a, String... names) {
        a.findViewById(R.id.rlSelectCity).performClick();
        // The 200 ms idle lets the chooser dialog show. The same ListView is searched for each
        // name, so each pick must refill it with the next level's names.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lvCity);
        for (String name : names) {
            // A linear search by name: a name that is not in the list runs past the end of the
            // adapter and throws.
            int i = 0;
            while (!name.equals(list.getAdapter().getItem(i))) i++;
            list.performItemClick(null, i, i);
        }
    }

    @Test
    public void eachFieldIsCheckedInOrderThenThePickupAddressIsSavedAndComesBack() throws Exception {
        AddAddrActivity activity = Robolectric.buildActivity(AddAddrActivity.class, new Intent(app, AddAddrActivity.class)).setup().get();
        // City data arrives asynchronously into SharedUtils and must be there before the chooser
        // is used.
        TestApp.waitUntil(() -> SharedUtils.getCityData(app) != null);
        assertEquals("请输入收件人姓名", save(activity));
        type(activity, R.id.etName, "李四");
        assertEquals("请输入收件人手机", save(activity));
        type(activity, R.id.etMobile, "1390013");
        assertEquals("请选择城市地址", save(activity));
        // The same name is picked at two levels, yet the city field shows it only once, followed
        // by the district.
        chooseCity(activity, "北京市", "北京市", "朝阳区");
        assertEquals("北京市 朝阳区", text(activity, R.id.tvCity));
        assertEquals("请输入详细地址", save(activity));
        type(activity, R.id.etAddrDetails, "建国路2号");
        // The short number passes the empty check earlier but fails the format check, which comes
        // only after every field is filled.
        assertEquals("手机号格式错误", save(activity));
        type(activity, R.id.etMobile, "13900139000");
        // 140 characters, one more than the limit given in the expected message.
        type(activity, R.id.etAddrDetails, new String(new char[140]).replace('\0', '路'));
        assertEquals("详细地址限制139字以内", save(activity));
        type(activity, R.id.etAddrDetails, "建国路2号");
        // The guest's address is stored on the server under this photo ID, so it is read before
        // saving.
        String photoId = SharedUtils.getPhotoID(app);
        save(activity);
        TestApp.waitUntil(activity::isFinishing);
        assertEquals("地址已保存", ShadowToast.getTextOfLatestToast());
        // The stored address joins the city and the detail with "&039".
        assertEquals("北京市 朝阳区&039建国路2号", server.addrs().get(photoId).getAddr());

        // Back again, the saved address fills the form; unchanged, save sends nothing.
        server.addrs().remove(photoId);
        // The server entry is removed first, so the filled form must come from data kept on the
        // device.
        AddAddrActivity again = Robolectric.buildActivity(AddAddrActivity.class, new Intent(app, AddAddrActivity.class)).setup().get();
        assertEquals("李四", text(again, R.id.etName));
        assertEquals("13900139000", text(again, R.id.etMobile));
        assertEquals("北京市 朝阳区", text(again, R.id.tvCity));
        save(again);
        // Checked at once, with no wait, because an unchanged save finishes immediately.
        assertTrue(again.isFinishing());

        // Signed in, a changed address goes to the account.
        UserBean user = UserScreens.signIn("print");
        // After sign-in the form still holds the guest address, so only the detail is changed.
        AddAddrActivity signedIn = Robolectric.buildActivity(AddAddrActivity.class, new Intent(app, AddAddrActivity.class)).setup().get();
        type(signedIn, R.id.etAddrDetails, "建国路3号");
        save(signedIn);
        TestApp.waitUntil(signedIn::isFinishing);
        // A signed-in address is kept under "user:" plus the user id, and the guest key stays
        // empty.
        assertEquals("北京市 朝阳区&039建国路3号", server.addrs().get("user:" + user.getId()).getAddr());
        assertNull(server.addrs().get(photoId));
    }

    @Test
    public void anOrdersAddressChangesOnTheServerAndInItsLines() throws Exception {
        IdphotoOrder order = IdphotoPrintActivityTest.placeOrder(server, app);
        // The details screen takes type 4 and the order's local id.
        Intent details = new Intent(app, OrderPrintDetailsActivity.class).putExtra("type", 4).putExtra("id", order.getId());
        ActivityController<OrderPrintDetailsActivity> screen = Robolectric.buildActivity(OrderPrintDetailsActivity.class, details).setup();
        screen.get().findViewById(R.id.tvAlterAddr).performClick();
        Intent intent = shadowOf(screen.get()).getNextStartedActivity();
        // Pausing and stopping the details screen lets it be restarted later to show the changed
        // address.
        screen.pause().stop();

        AddAddrActivity activity = Robolectric.buildActivity(AddAddrActivity.class, intent).setup().get();
        assertEquals("张三", text(activity, R.id.etName));
        assertEquals("广东省 深圳市 南山区", text(activity, R.id.tvCity));
        assertEquals("科技园1号", text(activity, R.id.etAddrDetails));
        chooseCity(activity, "广东省", "广州市", "天河区");
        type(activity, R.id.etAddrDetails, "天河路3号");
        save(activity);
        TestApp.waitUntil(activity::isFinishing);
        assertEquals("地址已修改", ShadowToast.getTextOfLatestToast());
        String addr = "广东省 广州市 天河区&039天河路3号";
        // The server order is looked up by cloud id and the local order by local id, and both
        // lines must hold the new address.
        assertEquals(addr, server.orders().get(order.getCloudId()).lines.get(0).getAddr());
        assertEquals(addr, DaoManager.getInstance(app).getIdphotoOrder(order.getId()).getOrderInfos().get(0).getAddr());

        // After restart and resume, the details screen shows the city and the detail separated by
        // a space instead of "&039".
        screen.restart().resume();
        assertEquals("广东省 广州市 天河区 天河路3号", ((TextView) screen.get().findViewById(R.id.tvDetailsAddr)).getText().toString());

        // An order whose line has no name, mobile or address yet takes its first one.
        IdphotoOrder bare = new OrderFixture().order(3, 1, 0, 0, 0);
        // The orderId extra carries the order's cloud id.
        AddAddrActivity first = Robolectric.buildActivity(AddAddrActivity.class, new Intent(app, AddAddrActivity.class).putExtra("orderId", bare.getCloudId())).setup().get();
        type(first, R.id.etName, "王五");
        type(first, R.id.etMobile, "13700137000");
        chooseCity(first, "广东省", "广州市", "天河区");
        type(first, R.id.etAddrDetails, "天河路4号");
        save(first);
        TestApp.waitUntil(first::isFinishing);
        assertEquals("广东省 广州市 天河区&039天河路4号", DaoManager.getInstance(app).getIdphotoOrder(bare.getId()).getOrderInfos().get(0).getAddr());
    }
}
