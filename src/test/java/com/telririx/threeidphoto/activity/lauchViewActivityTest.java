/*
 * Drives the launch screen through Robolectric, reaching it through the package's launch intent so
 * the manifest's launcher entry is checked as well. Each test builds the screen with launch() and
 * then reads three things: the consent dialog, shared preferences, and the start reports the
 * server records. click() presses a dialog view and drains the main looper, so the click's
 * handlers have run before the test asserts. The tests cover consent on first launch, skipping
 * consent once agreement is stored, and the dialog's two links and its refusal button.
 */
package com.telririx.threeidphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.telririx.bklib.utils.SharedUtils;
import com.telririx.threeidphoto.MainActivity;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.TestApp;
import com.telririx.threeidphoto.config.PathConfig;
import com.telririx.threeidphoto.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;

/**
 * Start and consent, from the launcher that the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
public class lauchViewActivityTest {

    /**
     * Shared server from TestApp. Its list of start reports grows across tests, so each test
     * counts from a snapshot taken before launching rather than from zero.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestApp.server();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Resolves the launcher intent through the package manager and asserts that it targets
     * lauchViewActivity. It then builds the screen with that same intent, and setup() takes it
     * through create, start and resume.
     */
    private lauchViewActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(lauchViewActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(lauchViewActivity.class, launcher).setup().get();
    }

    /**
     * Idling the main looper after the click runs what the click posted, such as a dismissal or a
     * started activity, before the caller asserts.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstLaunchAsksConsentThenReportsStoresConfigAndGoesHome() {
        // Snapshot of the reports so far. The check after the dialog appears compares against it,
        // proving nothing is reported before consent is given.
        int starts = server.starts().size();
        lauchViewActivity activity = launch();
        // Launching alone already stores a 32-character photo id and creates the matting folder,
        // before any consent.
        assertEquals(32, SharedUtils.getPhotoID(app).length());
        assertTrue(FileUtils.isFolderExist(PathConfig.mattingPath));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(starts, server.starts().size());

        click(dialog, R.id.tvAgreeYes);
        assertFalse(dialog.isShowing());
        assertTrue(SharedUtils.getAgreement(app));
        // The start report and the config reply arrive asynchronously. The test therefore waits
        // until there is exactly one new report and a pay-status URL pointing at the server has
        // been stored.
        TestApp.waitUntil(() -> server.starts().size() == starts + 1
                && SharedUtils.getPayStatusUrl(app).startsWith(server.baseUrl()));
        assertEquals("证件照③QQ", server.starts().get(starts).get("appName"));
        assertEquals(5f, SharedUtils.getBaseMultiPrice(app), 0f);
        assertTrue(SharedUtils.getTencentCloud(app).getCosBaseUrl().startsWith(server.baseUrl()));

        // Advancing the clock three seconds lets the delayed move to MainActivity run. The launch
        // screen then finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterLaunchGoesStraightHome() {
        // A stored agreement is what makes the screen skip the consent dialog.
        SharedUtils.setAgreement(app, true);
        int starts = server.starts().size();
        lauchViewActivity activity = launch();
        // Either no dialog was created at all, or the latest one is not showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        TestApp.waitUntil(() -> server.starts().size() == starts + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Exactly one activity was started: once MainActivity has been popped, the queue is empty.
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    @Test
    public void consentLinksOpenThePagesAndDisagreeCloses() {
        lauchViewActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Each link opens UserAgreeMentActivity with a title extra and a url extra. The dialog
        // stays up afterwards.
        click(dialog, R.id.tvAgreeAgreement);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserAgreeMentActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("服务协议", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").contains("protocol"));
        click(dialog, R.id.tvAgreePolicies);
        assertEquals("隐私政策", shadowOf(activity).getNextStartedActivity().getStringExtra("title"));
        assertTrue(dialog.isShowing());

        // Refusing dismisses the dialog, finishes the screen and leaves agreement unset in
        // preferences.
        click(dialog, R.id.tvAgreeNo);
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertFalse(SharedUtils.getAgreement(app));
    }
}
