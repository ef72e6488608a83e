/*
 * Orders the e-photo through IdphotoSaveActivity, reached as a user reaches it. open writes a
 * drawn cut-out and its watermarked copy, starts IdphotoSavePrintActivity for spec cloud id 1 on
 * colour cloud id 1, taps save there, and builds this screen from the intent that screen started.
 * setUp stores the project's multi-colour price and payment URLs, plus the specs and colours
 * fetched from the server. One test follows the three-colour bundle through pricing, the preview
 * popup, the local and server orders, the order folders and the pay screen. The other test checks
 * a session the server rejects, then an order placed on a signed-in account.
 */
package com.telririx.threeidphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telririx.bklib.api.ApiAskService;
import com.telririx.bklib.api.OtherApiService;
import com.telririx.bklib.bean.ProjectBean;
import com.telririx.bklib.bean.UserBean;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.UserContact;
import com.telririx.bklib.utils.UserUtils;
import com.telririx.photolib.utils.ImageUtils;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.TestApp;
import com.telririx.threeidphoto.config.PathConfig;
import com.telririx.threeidphoto.sqlite.DaoManager;
import com.telririx.threeidphoto.sqlite.IdphotoOrder;
import com.telririx.threeidphoto.sqlite.IdphotoOrderInfo;
import com.telririx.threeidphoto.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stubserver.Order;
import stubserver.StubServer;

/**
 * The e-photo order, reached from the save-or-print screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdphotoSaveActivityTest {

    private StubServer server;
    private Application app;
    private DaoManager dao;
    private ApiAskService api;

    /** The project config as the launcher stores it, and the specs and colours as the app fetches them. */
    @Before
    public void setUp() throws Exception {
        server = TestApp.server();
        app = RuntimeEnvironment.getApplication();
        dao = DaoManager.getInstance(app);
        ProjectBean project = TestApp.api(OtherApiService.class).appInfo("telririx.idphoto").execute().body().getData();
        // The multi-colour price and payment URLs come from the project info the server returns,
        // stored where the screens read them.
        SharedUtils.setBaseMultiPrice(app, project.getMultiPrice());
        SharedUtils.setPayStatusUrl(app, project.getPayStatusUrl());
        SharedUtils.setWxPayUrl(app, project.getWxPayUrl());
        api = TestApp.api(ApiAskService.class);
        dao.setIdphotoData(api.idphotoLists().execute().body().getData());
        dao.setIdphotoColorData(api.idphotoColorLists().execute().body().getData());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The editor's cut-out and its watermarked copy (a dark figure, clear around it) for 一寸 on
     * blue; the save-or-print screen makes the sheets and opens the e-photo order.
     */
    IdphotoSaveActivity open(String name) {
        // A new ARGB_8888 bitmap starts transparent, so only the drawn head and body are opaque.
        Bitmap cut = Bitmap.createBitmap(295, 413, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cut);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(60, 50, 45));
        canvas.drawCircle(147, 150, 80, paint);
        canvas.drawRect(40, 250, 255, 413, paint);
        ImageUtils.writeFile(PathConfig.mattingPath + name + ".png", cut);
        // The watermarked copy is made from the same cut-out with the text and value passed to
        // toWatermark.
        ImageUtils.writeFile(PathConfig.mattingWatermarkPath + name + ".png", ImageUtils.toWatermark(cut, "SAMPLE", 80));
        Intent intent = new Intent(app, IdphotoSavePrintActivity.class);
        intent.putExtra("id", dao.getIdphotoByCloudID(1L).getId());
        intent.putExtra("colorId", dao.getIdphotoColorByCloudID(1L).getId());
        intent.putExtra("type", 0);
        intent.putExtra("idphotoName", name);
        IdphotoSavePrintActivity savePrint = Robolectric.buildActivity(IdphotoSavePrintActivity.class, intent).setup().get();
        savePrint.findViewById(R.id.llSave).performClick();
        // The save-or-print screen builds its sheets before starting the next screen, so the test
        // waits for that start.
        TestApp.waitUntil(() -> shadowOf(savePrint).peekNextStartedActivity() != null);
        // This screen is built from the intent the save-or-print screen actually started, so its
        // extras are the ones that screen sets.
        return Robolectric.buildActivity(IdphotoSaveActivity.class, shadowOf(savePrint).getNextStartedActivity()).setup().get();
    }

    Intent save(IdphotoSaveActivity activity) {
        activity.findViewById(R.id.tvSave).performClick();
        TestApp.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void bundleOrderIsCreatedStoredAndOpensPay() {
        String name = "ephoto1";
        IdphotoSaveActivity activity = open(name);
        assertEquals("¥9.9", text(activity, R.id.tvTotal));
        assertEquals("3种底色", text(activity, R.id.tvMultiBgTitle));
        // The three-colour subtotal is 3 × 9.90 = 29.70.
        assertEquals("¥29.70", text(activity, R.id.tvMultiSubtotal));
        ImageView sheet = activity.findViewById(R.id.ivTypePhoto);
        // The sheet image is set asynchronously, so the test waits for it before any tap.
        TestApp.waitUntil(() -> sheet.getDrawable() != null);

        // The bundle: 9.90 + 5.00 to pay; saved 3 × 9.90 − 5.00 and the 2.00 already shown.
        activity.findViewById(R.id.ivSelectMultiBg).performClick();
        assertEquals("¥14.90", text(activity, R.id.tvTotal));
        assertEquals("已优惠¥26.70", text(activity, R.id.tvPreTotal));
        // Turning the bundle off restores the single price and its 2.0 discount; it is then turned
        // on again for the order below.
        activity.findViewById(R.id.ivSelectMultiBg).performClick();
        assertEquals("¥9.9", text(activity, R.id.tvTotal));
        assertEquals("已优惠¥2.0", text(activity, R.id.tvPreTotal));
        activity.findViewById(R.id.ivSelectMultiBg).performClick();

        // The preview shows the photo on each of the spec's colours.
        activity.findViewById(R.id.tvMultiSee).performClick();
        // The popup is shown only after the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        ViewGroup row = (ViewGroup) ((ViewGroup) popup.findViewById(R.id.llMultiPhotos)).getChildAt(0);
        int[] colours = {Color.WHITE, 0xFF438EDB, Color.RED};
        assertEquals(3, row.getChildCount());
        for (int i = 0; i < 3; i++) {
            ViewGroup cell = (ViewGroup) row.getChildAt(i);
            // The first row must hold three cells with these backgrounds in this order, each
            // showing an image.
            assertEquals(colours[i], ((ColorDrawable) cell.getBackground()).getColor());
            assertTrue(((ImageView) cell.getChildAt(0)).getDrawable() != null);
        }
        popup.findViewById(R.id.tvMultiClose).performClick();

        Intent pay = save(activity);
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        IdphotoOrder order = dao.getIdphotoOrder(pay.getLongExtra("orderId", 0));
        Order cloud = server.orders().get(order.getCloudId());
        // The server order carries the device's stored photo id. A bundle order has comType 1 and
        // a local number of "T" followed by the server id.
        assertEquals(SharedUtils.getPhotoID(app), cloud.photoId);
        assertEquals("T" + cloud.id, order.getNo());
        assertEquals(1, cloud.comType);
        assertEquals(14.9f, order.getTotal(), 0.001f);
        IdphotoOrderInfo line = order.getOrderInfos().get(0);
        assertEquals(name, line.getIdphotoName());
        // keyId and cloudColorId hold the cloud ids 1 of the spec and colour, not their local row
        // ids.
        assertEquals(1L, (long) line.getKeyId());
        assertEquals(1L, (long) line.getCloudColorId());
        for (String folder : new String[]{PathConfig.orderCutPath, PathConfig.orderCutWatermarkPath, PathConfig.orderPhotoPath,
                PathConfig.orderOncePhotoPath, PathConfig.orderWatermarkPhotoPath}) {
            // Saving writes the photo under the same name into each of the five order folders.
            assertTrue(folder, FileUtils.isFileExist(folder + name + ".png"));
        }

        OrderPayActivity payActivity = Robolectric.buildActivity(OrderPayActivity.class, pay).setup().get();
        // The pay screen shows the bundle total with two decimals and no currency sign.
        assertEquals("14.90", text(payActivity, R.id.tvTotal));
    }

    @Test
    public void signedInUserOrdersOnTheirAccountAndRefusalsAreShown() throws Exception {
        IdphotoSaveActivity activity = open("ephoto2");
        int orders = server.orders().size();
        // A session the server no longer knows: its message, and no order.
        UserContact.userBean = new UserBean();
        // A user object with a token the server does not recognise makes the save request go out
        // as signed in, and the server refuses it.
        UserUtils.token = "expired";
        activity.findViewById(R.id.tvSave).performClick();
        TestApp.waitUntil(() -> "请先登录".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The refusal shows its toast, starts no screen and adds no server order.
        assertEquals(orders, server.orders().size());

        Map<String, String> form = new HashMap<>();
        form.put("userType", "QQ");
        form.put("unionid", "union-ephoto");
        UserContact.userBean = api.userLogin("threeidphoto", form).execute().body().getData();
        // After logging in, the token from the login reply is the one sent with the order.
        UserUtils.token = UserContact.userBean.getToken();
        IdphotoOrder order = dao.getIdphotoOrder(save(activity).getLongExtra("orderId", 0));
        Order cloud = server.orders().get(order.getCloudId());
        assertEquals(UserContact.userBean.getId(), cloud.userId);
        assertEquals("U" + cloud.id, order.getNo());
        assertEquals(0, cloud.comType);
        // The order goes on the logged-in user's account with a "U" number, comType 0 because the
        // bundle is not chosen, and the single price of 9.9.
        assertEquals(9.9f, order.getTotal(), 0.001f);
    }
}
