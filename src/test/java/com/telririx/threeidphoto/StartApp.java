/*
 * Finds the launcher activity through the package manager and starts it, then accepts the consent
 * dialog, follows the intent it starts and waits for the home list to fill. It saves a picture at
 * the splash and at home. save lays out the window's decor view in a 1080×1920 bitmap and draws
 * any showing dialog centred over a dimmed layer. layout measures a view and places it at the
 * origin so it has a size to draw with.
 */
package com.telririx.threeidphoto;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way README says: the stand-in server on a free loopback port, the app
 * pointed at it, the launcher activity from the manifest; writes a PNG of each screen it shows
 * to target/screens/. Not part of the test suite: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    /**
     * The launcher class is known only at run time from the manifest, so it is loaded by name and
     * cast without a check.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // server() also points the app at the server, so it must run before the launcher activity
        // is built.
        System.out.println("stand-in server: " + TestApp.server().baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<Activity> launcherClass = (Class<Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        // Idling lets the splash screen show its dialog before the latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        save(splash, consent, "1-splash");

        consent.findViewById(R.id.tvAgreeYes).performClick();
        // The next activity may start only after asynchronous work. peekNextStartedActivity polls
        // without removing the intent, so getNextStartedActivity can still take it.
        TestApp.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        Activity home = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        RecyclerView list = home.findViewById(R.id.recyclerHome);
        // The home list fills only once the server reply has run on the main looper.
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        save(home, null, "2-home");
    }

    /**
     * Draws the activity's window, and a showing dialog centred over it on a dimmed screen.
     */
    private static void save(Activity activity, Dialog dialog, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // 1080×1920 px is the configured 360×640 dp at xxhdpi, three pixels per dp.
        int width = 1080, height = 1920;
        layout(root, width, height, View.MeasureSpec.EXACTLY);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            // A black layer with alpha 120 dims the window behind the dialog.
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            View popup = dialog.getWindow().getDecorView();
            // The dialog gets an exact width of 85% of the screen, 918 px. Its height is AT_MOST
            // 1920, so it takes the height of its content.
            layout(popup, width * 85 / 100, height, View.MeasureSpec.AT_MOST);
            canvas.save();
            // Centres the dialog: with a width of 918 the x offset is (1080 − 918) / 2 = 81.
            canvas.translate((width - popup.getWidth()) / 2f, (height - popup.getHeight()) / 2f);
            popup.draw(canvas);
            // Undoes the translate, so later drawing on the canvas is not shifted.
            canvas.restore();
        }
        File file = new File("target/screens/" + name + ".png");
        // The path is relative to the working directory, and the directories are created on the
        // first save.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }

    private static void layout(View view, int width, int height, int heightMode) {
        // The width is always exact, while the caller chooses the height mode. A view that is not
        // measured and laid out has zero size and draws nothing.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, heightMode));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
