/*
 * Checks the settings screen's page links, sign-out and account deletion, and the feedback form's
 * checks and submission, against the stub server. signIn from UserScreens creates a server user
 * and stores it where the screens read it. After each confirmed action, assertSignedOut checks
 * that the static user, the token and the stored user info are all cleared, while the server's
 * user map and feedback list show what reached it.
 */
package com.telririx.threeidphoto.activity;

import static com.telririx.threeidphoto.activity.UserScreens.click;
import static com.telririx.threeidphoto.activity.UserScreens.signIn;
import static com.telririx.threeidphoto.activity.UserScreens.tapPopup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.telririx.bklib.bean.UserBean;
import com.telririx.bklib.utils.SharedUtils;
import com.telririx.bklib.utils.UserContact;
import com.telririx.bklib.utils.UserUtils;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StubServer;

/**
 * Jobs 22 and 23: settings (pages, sign-out, account deletion) and feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest {

    private final StubServer server = TestApp.server();

    /**
     * Checks the same three places signIn writes, so a sign-out must undo all of them.
     */
    private static void assertSignedOut() {
        assertNull(UserContact.userBean);
        assertNull(UserUtils.token);
        assertNull(SharedUtils.getUserInfo(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void settingsHidesAccountActionsWhenLoggedOutAndBothClearTheSession() throws Exception {
        SettingActivity out = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Signed out, the withdraw entry, its view and the sign-out row are all hidden.
        for (int id : new int[]{R.id.tvWithdraw, R.id.viewWithdraw, R.id.rlSignOut}) {
            assertEquals(View.GONE, out.findViewById(id).getVisibility());
        }
        // Each page link starts UserAgreeMentActivity with the "title" and "url" extras that
        // screen reads.
        click(out, R.id.tvProtocol);
        Intent page = shadowOf(out).getNextStartedActivity();
        assertEquals("服务协议", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").contains("protocol"));
        click(out, R.id.tvPrivacy);
        page = shadowOf(out).getNextStartedActivity();
        assertEquals(UserAgreeMentActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("隐私政策", page.getStringExtra("title"));

        UserBean user = signIn("signout");
        // A new screen is built after signing in, so it is set up with the user present.
        SettingActivity in = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, in.findViewById(R.id.rlSignOut).getVisibility());
        click(in, R.id.rlSignOut);
        // Cancelling leaves the session as it was, down to the same token.
        tapPopup("取消");
        assertEquals(user.getToken(), UserUtils.token);
        click(in, R.id.rlSignOut);
        tapPopup("退出");
        TestApp.waitUntil(in::isFinishing);
        // Signing out also clears the user's token on the server, not just on the device.
        assertNull(server.users().get(user.getId()).getToken());
        assertSignedOut();

        user = signIn("withdraw");
        in = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(in, R.id.tvWithdraw);
        tapPopup("注销");
        TestApp.waitUntil(in::isFinishing);
        // Deletion removes the user from the server's map entirely.
        assertFalse(server.users().containsKey(user.getId()));
        assertSignedOut();
    }

    @Test
    public void feedbackNeedsBothFieldsAndReachesTheServer() throws Exception {
        signIn("feedback");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The list size before submitting is the index the new entry will take, e.g. 2 existing
        // entries put it at index 2.
        int sent = server.feedbacks().size();
        click(feedback, R.id.btnSubmit);
        // The contact field is checked before the content field, so an empty form names the
        // contact first.
        assertEquals("请输入微信|QQ", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.etContact)).setText("qq 10001");
        click(feedback, R.id.btnSubmit);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // Neither failed check sent anything to the server.
        assertEquals(sent, server.feedbacks().size());

        ((EditText) feedback.findViewById(R.id.etContent)).setText("背景色不够白");
        click(feedback, R.id.btnSubmit);
        TestApp.waitUntil(feedback::isFinishing);
        Map<String, String> received = server.feedbacks().get(sent);
        // The form sends the contact as "contactUs" and the text as "description".
        assertEquals("qq 10001", received.get("contactUs"));
        assertEquals("背景色不够白", received.get("description"));
    }
}
