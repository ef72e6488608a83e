package com.telririx.threeidphoto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The popup rules the app's dialogs rest on: autoDismiss, hidden cancel, back press, self-dismissing consent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AgreementViewTest {

    private Activity activity;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The view whose whole text is {@code text}, visible or not. */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void pressBack(Dialog dialog) {
        shadowOf(Looper.getMainLooper()).idle(); // attaches the dialog's window
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void confirmHonoursAutoDismissAndHiddenCancel() {
        BasePopupView kept = new XPopup.Builder(activity).autoDismiss(false)
                .asConfirm("t", "c", () -> calls.add("confirm"), null).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(kept, "确定").performClick();
        assertTrue("autoDismiss(false) keeps it open after confirm", dialog.isShowing());
        find(kept, "取消").performClick();
        assertFalse("cancel closes it", dialog.isShowing());

        BasePopupView auto = new XPopup.Builder(activity)
                .asConfirm(null, "c", () -> calls.add("confirm"), true).show();
        assertEquals(View.GONE, find(auto, "取消").getVisibility());
        find(auto, "确定").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("confirm", "confirm"), calls);
    }

    @Test
    public void backPressIsIgnoredOnlyWhenTurnedOff() {
        new XPopup.Builder(activity).dismissOnBackPressed(false).dismissOnTouchOutside(true)
                .asConfirm("t", "c", null, null).show();
        Dialog fixed = ShadowDialog.getLatestDialog();
        pressBack(fixed);
        assertTrue(fixed.isShowing());

        new XPopup.Builder(activity).asConfirm("t", "c", null, null).show();
        Dialog plain = ShadowDialog.getLatestDialog();
        pressBack(plain);
        assertFalse(plain.isShowing());
    }

    @Test
    public void linksKeepAgreementOpenAndAnswersDismissIt() {
        AgreementView view = new AgreementView(activity);
        view.setOnAgreeListener(new AgreementView.OnAgreeListener() {
            public void onSeeAgreement() { calls.add("agreement"); }
            public void onSeePolicies() { calls.add("policies"); }
            public void onAgreeYes() { calls.add("yes"); }
            public void onAgreeNo() { calls.add("no"); }
        });
        new XPopup.Builder(activity).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                .asCustom(view).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(view, "《服务协议》").performClick();
        find(view, "《隐私政策》").performClick();
        pressBack(dialog);
        assertTrue(dialog.isShowing());
        find(view, "同意").performClick();
        assertFalse(dialog.isShowing());

        new XPopup.Builder(activity).asCustom(view).show();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        find(view, "不同意").performClick();
        assertFalse(again.isShowing());
        assertEquals(List.of("agreement", "policies", "yes", "no"), calls);
    }
}
