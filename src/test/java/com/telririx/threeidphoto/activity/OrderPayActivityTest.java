/*
 * Tests the pay screen for an e-photo order made through IdphotoSaveActivityTest's save screen
 * with the multi-background option chosen. setUp builds that order, opens OrderPayActivity with
 * the intent that save returns, and clears the screen starts recorded so far. pay() taps the order
 * button and returns the WebPayActivity opened for a result. answer() feeds a result back, expects
 * the "支付提醒" dialog and taps one of its buttons. The server's order status decides what follows
 * "支付已完成": unpaid keeps the screen and the watermarked file, while paid opens the order's details
 * and makes the final photos.
 */
package com.telririx.threeidphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.telririx.bklib.utils.SharedUtils;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.TestApp;
import com.telririx.threeidphoto.config.PathConfig;
import com.telririx.threeidphoto.sqlite.DaoManager;
import com.telririx.threeidphoto.sqlite.IdphotoOrder;
import com.telririx.threeidphoto.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Order;
import stubserver.StubServer;

/**
 * Paying an e-photo order (bundle of 一寸 on blue) made on the order screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderPayActivityTest {

    /**
     * The photo name the save screen is opened with; it names the order's files, for example
     * orderWatermarkPhotoPath + "payphoto.png".
     */
    private static final String NAME = "payphoto";
    private StubServer server;
    private Application app;
    private OrderPayActivity activity;
    private IdphotoOrder order;

    @Before
    public void setUp() throws Exception {
        // The other class's setUp is called by hand because JUnit runs it only for that class's
        // own tests; its open and save helpers then drive the order screen.
        IdphotoSaveActivityTest orderScreen = new IdphotoSaveActivityTest();
        orderScreen.setUp();
        server = TestApp.server();
        app = RuntimeEnvironment.getApplication();
        IdphotoSaveActivity save = orderScreen.open(NAME);
        // Choosing the multi-background option makes the order the bundle that the total below
        // expects.
        save.findViewById(R.id.ivSelectMultiBg).performClick();
        Intent pay = orderScreen.save(save);
        activity = Robolectric.buildActivity(OrderPayActivity.class, pay).setup().get();
        // The pay intent's orderId is the local id, used to read the order and, through it, its
        // cloud id and number.
        order = DaoManager.getInstance(app).getIdphotoOrder(pay.getLongExtra("orderId", 0));
        // Otherwise the screens started while building the order would be taken first by nextPage.
        drain();
    }

    /** Forgets the screens started so far (Robolectric keeps one list for the whole app). */
    private void drain() {
        // A start for result is recorded in both Robolectric's for-result list and its plain list,
        // so each pop from one is paired with a pop from the other to keep them in step; the loop
        // ends when the for-result list is empty.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            shadowOf(activity).getNextStartedActivity();
        }
    }

    private ShadowActivity.IntentForResult pay() {
        activity.findViewById(R.id.btnOrder).performClick();
        return nextPage();
    }

    /** The pay page the pay screen opens for its result. */
    private ShadowActivity.IntentForResult nextPage() {
        // The pay page can start after background work, so this polls before taking it.
        TestApp.waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        // Pops the same start from the plain list, for the reason given in drain.
        shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPayActivity.class.getName(), page.intent.getComponent().getClassName());
        return page;
    }

    private static List<String> links(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the served page and collects every href value in document order, turning &amp;
            // back into &, so index 0 and 1 are the page's first two links.
            Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            List<String> links = new ArrayList<>();
            while (m.find()) links.add(m.group(1).replace("&amp;", "&"));
            return links;
        }
    }

    /** The page's result reaches the pay screen, which asks "支付提醒"; the user taps a button. */
    private void answer(ShadowActivity.IntentForResult page, Intent result, String button) {
        // Delivers RESULT_OK with this data to the pay screen as the page's result.
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_OK, result);
        // Advances 300 ms of virtual time so the reminder dialog is up, even if its showing is
        // delayed, before it is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(find(dialog.getWindow().getDecorView(), "支付提醒") != null);
        find(dialog.getWindow().getDecorView(), button).performClick();
    }

    private static View find(View view, String text) {
        // Matches exact text with no visibility check, unlike OrderFixture's find.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void payPageReturnsAndTheCheckFindsTheOrderUnpaid() throws Exception {
        // The bundle's total, shown before paying.
        assertEquals("14.90", IdphotoSaveActivityTest.text(activity, R.id.tvTotal));
        ShadowActivity.IntentForResult page = pay();
        String url = page.intent.getStringExtra("url");
        // Alipay is the default choice, and the page URL carries the cloud order id and the order
        // number.
        assertEquals(server.baseUrl() + "paypage/ali?orderId=" + order.getCloudId() + "&no=" + order.getNo(), url);

        // The page in the WebView: its Alipay link opens Alipay, its status link ends the page with code 1.
        WebPayActivity web = Robolectric.buildActivity(WebPayActivity.class, page.intent).setup().get();
        WebView webView = web.findViewById(R.id.webPay);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        List<String> links = links(url);
        // The client intercepts the first link and opens it as an outside screen whose data is
        // that link.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, links.get(0)));
        assertEquals(links.get(0), shadowOf(web).getNextStartedActivity().getData().toString());
        assertTrue(links.get(1).startsWith(SharedUtils.getPayStatusUrl(app)));
        // Finishing a load of the status URL ends the page with code 1 in its result.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, links.get(1));
        assertTrue(web.isFinishing());
        assertEquals(1, shadowOf(web).getResultIntent().getIntExtra("code", 0));

        // "支付已完成": the server still has it unpaid.
        answer(page, shadowOf(web).getResultIntent(), "支付已完成");
        // With the order still unpaid on the server the check shows this toast; String.valueOf
        // turns a missing toast into "null" so the equals simply fails.
        TestApp.waitUntil(() -> "支付失败，请重新支付".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Unpaid leaves local status 0, the watermarked photo in place and the pay screen open.
        assertEquals(0, (int) DaoManager.getInstance(app).getIdphotoOrder(order.getId()).getStatus());
        assertTrue(FileUtils.isFileExist(PathConfig.orderWatermarkPhotoPath + NAME + ".png"));
        assertFalse(activity.isFinishing());

        // "重新支付" asks for the pay page again.
        drain();
        // drain above removed the first page, so nextPage sees the one that "重新支付" opens.
        answer(page, shadowOf(web).getResultIntent(), "重新支付");
        // Paying again requests the same page URL.
        assertEquals(url, nextPage().intent.getStringExtra("url"));
    }

    @Test
    public void paidOrderRunsTheAfterPaymentWorkAndOpensItsDetails() {
        ShadowActivity.IntentForResult page = pay();
        // Marks the order paid only on the server, so the local status of 1 below can only come
        // from the check.
        server.orders().get(order.getCloudId()).status = Order.PAID;
        // The same code the page returns through its status link.
        Intent result = new Intent().putExtra("code", 1);
        answer(page, result, "支付已完成");
        // After payment the final photos go in a folder named by the order number, under the
        // photo's name.
        String folder = PathConfig.orderOncePhotoPath + order.getNo() + "/" + NAME;
        TestApp.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderPhotoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals((long) order.getId(), details.getLongExtra("id", 0));
        // The pay screen finishes once it has opened the details screen.
        assertTrue(activity.isFinishing());
        assertEquals(1, (int) DaoManager.getInstance(app).getIdphotoOrder(order.getId()).getStatus());
        // The photo and the bundle's other colours (white 2, red 3) are made; the watermarked copies go.
        TestApp.waitUntil(() -> FileUtils.isFileExist(folder + ".png") && FileUtils.isFileExist(folder + "-2.png")
                && FileUtils.isFileExist(folder + "-3.png") && !FileUtils.isFileExist(folder + "-1.png")
                && !FileUtils.isFileExist(PathConfig.orderWatermarkPhotoPath + NAME + ".png")
                && !FileUtils.isFileExist(PathConfig.orderCutWatermarkPath + NAME + ".png"));
        TestApp.waitUntil(() -> "支付成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void wechatNeedsTheWechatApp() throws Exception {
        // Without the WeChat package installed, choosing WeChat shows a toast and the pay URL
        // stays on the Alipay page.
        activity.findViewById(R.id.rlWxpay).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(pay().intent.getStringExtra("url").contains("paypage/ali?"));

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering a package named com.tencent.mm is enough for the WeChat choice to take
        // effect.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        activity.findViewById(R.id.rlWxpay).performClick();
        String url = pay().intent.getStringExtra("url");
        // The WeChat URL wraps the URL-encoded pay page in its payUrl parameter; decoding the rest
        // must give the wx page for the same order.
        String prefix = SharedUtils.getWxPayUrl(app) + "?payUrl=";
        assertTrue(url, url.startsWith(prefix));
        assertEquals(server.baseUrl() + "paypage/wx?orderId=" + order.getCloudId() + "&no=" + order.getNo(),
                URLDecoder.decode(url.substring(prefix.length()), "UTF-8"));
    }
}
