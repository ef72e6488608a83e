/*
 * Drives the profile, account, web-page and customer-service screens under Robolectric against the
 * stub server, checking what each shows and which screen each tap starts. The UserScreens helpers
 * tap a view and idle the main looper, read and consume the next started Intent, and press popup
 * buttons by their text. signIn fills the static fields and stored info the screens read, so a
 * test can go from signed out to signed in and then resume or build a screen to see the user.
 * Installing a package through the shadow package manager changes what the chat links do.
 */
package com.telririx.threeidphoto.activity;

import static com.telririx.threeidphoto.activity.UserScreens.click;
import static com.telririx.threeidphoto.activity.UserScreens.install;
import static com.telririx.threeidphoto.activity.UserScreens.next;
import static com.telririx.threeidphoto.activity.UserScreens.signIn;
import static com.telririx.threeidphoto.activity.UserScreens.tapPopup;
import static com.telririx.threeidphoto.activity.UserScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;

import com.telririx.bklib.bean.UserBean;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

import stubserver.StubServer;

/**
 * Jobs 18, 21, 24 and 25: profile, account, web pages and customer service.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    private final StubServer server = TestApp.server();

    /** Waits until Glide has put the server's avatar (not a resource) in the view. */
    private static void awaitAvatar(android.app.Activity activity) {
        ImageView avatar = activity.findViewById(R.id.ivAvatar);
        // Polls until the drawable reports a creation resource id of -1, Robolectric's value for a
        // drawable not inflated from a resource, so loaded image data has replaced any
        // placeholder.
        TestApp.waitUntil(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() == -1);
    }

    @Test
    public void profileShowsLoginPromptOrTheUserAndRoutesEachEntry() throws Exception {
        // setup() takes the activity through create, start and resume; no user is signed in yet,
        // so the header shows the prompt and the mobile row is hidden.
        ActivityController<personalActivity> controller = Robolectric.buildActivity(personalActivity.class).setup();
        personalActivity profile = controller.get();
        assertEquals("点击登录", text(profile, R.id.tvNickName));
        assertEquals(View.GONE, profile.findViewById(R.id.tvMobile).getVisibility());
        // next() consumes the started Intent, so each later check sees only the starts that follow
        // it.
        click(profile, R.id.rlUserInfo);
        assertEquals(LoginActivity.class.getName(), next(profile));
        // These two entries need a user: the tap starts nothing, and only the popup's "去登录" button
        // opens LoginActivity.
        for (int id : new int[]{R.id.tvAccount, R.id.tvFeedback}) {
            click(profile, id);
            assertNull(next(profile));
            tapPopup("去登录");
            assertEquals(LoginActivity.class.getName(), next(profile));
        }
        // These open with no user; open[i] pairs with screens[i], e.g. i = 1 taps tvCustomer and
        // expects CustomerActivity.
        int[] open = {R.id.tvOrder, R.id.tvCustomer, R.id.tvSetting};
        Class<?>[] screens = {MyOrderActivity.class, CustomerActivity.class, SettingActivity.class};
        for (int i = 0; i < open.length; i++) {
            click(profile, open[i]);
            assertEquals(screens[i].getName(), next(profile));
        }

        // signed in elsewhere: shown on the next resume, and the entries open without a prompt
        UserBean user = signIn("profile");
        // The same activity instance is kept, so the values checked below must come from its
        // resume, not from a new create.
        controller.pause().resume();
        assertEquals(user.getNickname(), text(profile, R.id.tvNickName));
        // No number is bound yet, so the row is visible with fixed text instead of a number.
        assertEquals("未绑定手机", text(profile, R.id.tvMobile));
        awaitAvatar(profile);
        // Once signed in, the header and the account entry both lead to AccoutManagerActivity,
        // with no popup in between.
        open = new int[]{R.id.rlUserInfo, R.id.tvAccount, R.id.tvFeedback};
        screens = new Class<?>[]{AccoutManagerActivity.class, AccoutManagerActivity.class, FeedbackActivity.class};
        for (int i = 0; i < open.length; i++) {
            click(profile, open[i]);
            assertEquals(screens[i].getName(), next(profile));
        }
    }

    @Test
    public void accountShowsTheUserAndItsMobileRowOpensTheBindScreen() throws Exception {
        UserBean user = signIn("account");
        // Signing in before setup() means the account screen has the user from its first create.
        ActivityController<AccoutManagerActivity> controller = Robolectric.buildActivity(AccoutManagerActivity.class).setup();
        AccoutManagerActivity account = controller.get();
        assertEquals(user.getNickname(), text(account, R.id.tvNickName));
        assertEquals("未绑定", text(account, R.id.tvMobile));
        awaitAvatar(account);

        click(account, R.id.rlMobile);
        Intent bind = shadowOf(account).getNextStartedActivity();
        assertFalse(bind.hasExtra("mobile"));
        // The bind screen is built from the exact Intent the account screen started, so its extras
        // reach it.
        BindingInfoActivity binding = Robolectric.buildActivity(BindingInfoActivity.class, bind).setup().get();
        ((EditText) binding.findViewById(R.id.etMobile)).setText("13712345678");
        click(binding, R.id.btnBind);
        // The bind request is asynchronous; the screen finishing shows the reply came back.
        TestApp.waitUntil(binding::isFinishing);

        controller.pause().resume();
        assertEquals("13712345678", text(account, R.id.tvMobile));
        click(account, R.id.rlMobile);
        bind = shadowOf(account).getNextStartedActivity();
        assertEquals(BindingInfoActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("13712345678", bind.getStringExtra("mobile"));
        // getBooleanExtra defaults to true here, so this passes only if a "skip" extra is present
        // and false.
        assertFalse(bind.getBooleanExtra("skip", true));
    }

    /** A tap on a link, as the WebView hands it to its client. */
    private static WebResourceRequest link(String url) {
        // A main-frame GET with a user gesture, no redirect and no headers; only the URL varies
        // between calls.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void webPageLoadsItsUrlAndAnswersAQQLink() {
        // The query holds non-ASCII characters, so the equality check below shows the URL is
        // loaded exactly as passed.
        String url = "http://m.idphoto.example/pages/protocol/protocol?name=证件照③";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserAgreeMentActivity.class)
                .putExtra("url", url).putExtra("title", "服务协议");
        UserAgreeMentActivity page = Robolectric.buildActivity(UserAgreeMentActivity.class, intent).setup().get();
        assertEquals("服务协议", text(page, R.id.tvTitle));
        WebView web = page.findViewById(R.id.webBrowse);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // The activity's own client is called directly with synthetic taps, as the WebView would
        // call it.
        WebViewClient client = shadowOf(web).getWebViewClient();
        String qq = "http://wpa.qq.com/msgrd?v=3&uin=24680";
        // true means the client handles the link itself; with the app absent it only shows the
        // toast.
        assertTrue(client.shouldOverrideUrlLoading(web, link(qq)));
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        install("com.tencent.mobileqq");
        assertTrue(client.shouldOverrideUrlLoading(web, link(qq)));
        // The uin from the http link, 24680, is carried into the chat-scheme Intent's data.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=24680", shadowOf(page).getNextStartedActivity().getDataString());
        // Any other URL returns false, leaving the WebView to load it.
        assertFalse(client.shouldOverrideUrlLoading(web, link("http://m.idphoto.example/x")));
    }

    @Test
    public void customerServiceOpensQQChatOrSaysQQIsMissing() {
        CustomerActivity customer = Robolectric.buildActivity(CustomerActivity.class).setup().get();
        assertEquals("联系客服", text(customer, R.id.tvTitle));
        click(customer, R.id.tvQQService);
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(customer).getNextStartedActivity());
        install("com.tencent.mobileqq");
        click(customer, R.id.tvQQService);
        Intent chat = shadowOf(customer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // Only the prefix is checked, so any uin value passes.
        assertTrue(chat.getDataString().startsWith("mqqwpa://im/chat?chat_type=wpa&uin="));
    }
}
