/*
 * Tests login through QQ and WeChat and the mobile binding screen, using UserScreens helpers to
 * tap views, answer popups, mark apps installed and sign in. A successful login leaves the user in
 * UserContact.userBean, the token in UserUtils.token and the user saved through SharedUtils, then
 * either starts BindingInfoActivity or just finishes. WeChat's answer is fed through the SDK's
 * message channel into WXEntryActivity while the login screen is paused. Binding checks that a bad
 * mobile changes nothing and a good one reaches the server, memory and storage.
 */
package com.telririx.threeidphoto.activity;

import static com.telririx.threeidphoto.activity.UserScreens.click;
import static com.telririx.threeidphoto.activity.UserScreens.install;
import static com.telririx.threeidphoto.activity.UserScreens.next;
import static com.telririx.threeidphoto.activity.UserScreens.signIn;
import static com.telririx.threeidphoto.activity.UserScreens.tapPopup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.telririx.bklib.bean.UserBean;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.UserContact;
import com.telririx.bklib.utils.UserUtils;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.TestApp;
import com.telririx.threeidphoto.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Jobs 19 and 20: login through QQ and WeChat, and binding the mobile.
 */
@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestApp.server();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void qqLoginAsksForTheAgreementThenStoresTheUserAndOpensTheBindScreen() {
        // Removing any user with the QQ test union id makes this login create a new account, which
        // is why the bind screen follows.
        server.users().values().removeIf(u -> Tencent.TEST_UNIONID.equals(u.getUnionid()));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.rlQQ);
        // Declining the agreement closes the popup and signs no one in.
        tapPopup("不同意");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(UserContact.userBean);

        click(login, R.id.rlQQ);
        tapPopup("同意");
        // Agreeing without QQ installed ends in a toast and no login.
        assertEquals("手机没有安装QQ", ShadowToast.getTextOfLatestToast());

        install("com.tencent.mobileqq");
        click(login, R.id.rlQQ); // agreed now: no popup
        TestApp.waitUntil(() -> UserContact.userBean != null);
        assertEquals(Tencent.TEST_NICKNAME, UserContact.userBean.getNickname());
        UserBean onServer = server.users().get(UserContact.userBean.getId());
        assertEquals(Tencent.TEST_UNIONID, onServer.getUnionid());
        assertEquals(onServer.getToken(), UserUtils.token);
        assertTrue(SharedUtils.getUserInfo(app).contains(Tencent.TEST_UNIONID));
        // A new QQ user is sent to BindingInfoActivity with skip true, and the login screen
        // finishes.
        Intent bind = shadowOf(login).getNextStartedActivity();
        assertEquals(BindingInfoActivity.class.getName(), bind.getComponent().getClassName());
        assertTrue(bind.getBooleanExtra("skip", false));
        assertTrue(login.isFinishing());
    }

    /** WeChat's answer, sent to the app's WXEntryActivity through the SDK's own channel. */
    private void deliverWeChat(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "WordLine";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void weChatAnswerLogsInAndADeniedOneSaysSo() throws Exception {
        // a returning WeChat user whose mobile is bound: no bind screen this time
        Long id = signIn("wxcode-login").getId();
        UserBean.UserBinding bound = new UserBean.UserBinding();
        bound.setMobile("13600000000");
        server.users().get(id).setUserBinding(bound);
        // Clears the user in memory and in storage, so the app is logged out while the server
        // keeps the account and its bound mobile.
        UserContact.userBean = null;
        UserUtils.token = null;
        SharedUtils.setUserInfo(app, null);

        install("com.tencent.mm");
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        // Accepting the agreement up front means tapping WeChat opens no popup.
        click(login, R.id.llUserAgree);
        click(login, R.id.rlWX);
        // Each answer is delivered between pause and resume, as when WeChat is in front of the
        // login screen.
        controller.pause();
        deliverWeChat(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        controller.resume();
        // A denied answer shows a toast and signs no one in.
        assertEquals("授权被拒绝", ShadowToast.getTextOfLatestToast());
        assertNull(UserContact.userBean);

        click(login, R.id.rlWX);
        controller.pause();
        deliverWeChat(BaseResp.ErrCode.ERR_OK, "wxcode-login");
        controller.resume();
        TestApp.waitUntil(() -> UserContact.userBean != null);
        // The code signs back into the same account, whose mobile comes from the server, so no
        // bind screen starts and login only finishes.
        assertEquals(id, UserContact.userBean.getId());
        assertEquals("13600000000", UserContact.userBean.getUserBinding().getMobile());
        assertTrue(SharedUtils.getUserInfo(app).contains("wx-wxcode-login"));
        assertNull(next(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void bindingRefusesABadMobileAndStoresAGoodOne() throws Exception {
        UserBean user = signIn("binding");
        // Opened after login with skip true, the skip button just finishes the screen.
        Intent afterLogin = new Intent(app, BindingInfoActivity.class).putExtra("skip", true);
        BindingInfoActivity skip = Robolectric.buildActivity(BindingInfoActivity.class, afterLogin).setup().get();
        click(skip, R.id.tvSkip);
        assertTrue(skip.isFinishing());

        // Opened with skip false and a mobile, the skip button is hidden and the field starts
        // filled with that mobile.
        Intent fromAccount = new Intent(app, BindingInfoActivity.class).putExtra("skip", false).putExtra("mobile", "13800000000");
        BindingInfoActivity bind = Robolectric.buildActivity(BindingInfoActivity.class, fromAccount).setup().get();
        assertEquals(View.GONE, bind.findViewById(R.id.tvSkip).getVisibility());
        EditText mobile = bind.findViewById(R.id.etMobile);
        assertEquals("13800000000", mobile.getText().toString());
        // A ten-digit number is refused with a toast, and the server's binding stays null.
        mobile.setText("1280000000");
        click(bind, R.id.btnBind);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(server.users().get(user.getId()).getUserBinding());

        // A valid eleven-digit number is bound on the server; the screen finishes and the number
        // is also in memory and storage.
        mobile.setText("13912345678");
        click(bind, R.id.btnBind);
        TestApp.waitUntil(bind::isFinishing);
        assertEquals("13912345678", server.users().get(user.getId()).getUserBinding().getMobile());
        assertEquals("13912345678", UserContact.userBean.getUserBinding().getMobile());
        assertTrue(SharedUtils.getUserInfo(app).contains("13912345678"));
    }
}
