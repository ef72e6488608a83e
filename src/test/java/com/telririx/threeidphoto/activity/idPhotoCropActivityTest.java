/*
 * Tests the crop screen on a synthetic photo, opened the way the home screen opens it. takePhoto
 * draws and saves a person-like image, and openCrop lets home fetch the specs, taps its crop
 * entry, answers the camera request with that photo and builds the crop screen from the Intent
 * home starts, waiting until the photo is shown and a face file is stored. shown, cell and
 * cropAndSave read the displayed bitmap, pick a size cell and save. Native graphics mode gives
 * real pixels, so mirrored can compare images pixel by pixel.
 */
package com.telririx.threeidphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telririx.bklib.activity.BaseApplication;
import com.telririx.threeidphoto.MainActivity;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.TestApp;
import com.telririx.threeidphoto.config.PathConfig;
import com.telririx.threeidphoto.sqlite.DaoManager;
import com.telririx.threeidphoto.sqlite.Idphoto;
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

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The crop screen, opened from the home screen's crop entry with a taken photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class idPhotoCropActivityTest {

    @Before
    public void setUp() {
        // Home fetches the specs from the stub server, so it must be up before each test.
        TestApp.server();
    }

    /** A person before a plain light wall, with a mark on one cheek so a flip shows. */
    static String takePhoto() throws Exception {
        // On a 300x400 canvas the head circle spans x 100 to 200 around x = 150, and the dark mark
        // at x 115 to 130, y 135 to 150 sits left of centre, so a mirror moves it to x 169 to 184.
        Bitmap b = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(0xFFE8EEF4);
        Paint p = new Paint();
        p.setColor(0xFF303030);
        // The oval runs to y = 480, past the 400-pixel bottom, so only its top shows.
        c.drawOval(40, 200, 260, 480, p);
        p.setColor(0xFFB07850);
        c.drawRect(132, 160, 168, 215, p);
        c.drawCircle(150, 120, 50, p);
        p.setColor(0xFF202020);
        c.drawRect(115, 135, 130, 150, p);
        String path = BaseApplication.AppPath + "/camera/IMG_test.jpeg";
        FileUtils.makeFolders(BaseApplication.AppPath + "/camera/");
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Saved as JPEG at quality 95 where the camera result's "cameraPath" will point.
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return path;
    }

    /** Home fetches the specs; its crop entry takes a photo and opens the crop screen with it. */
    static idPhotoCropActivity openCrop() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        DaoManager dao = DaoManager.getInstance(home);
        // The crop entry is tapped only after the fetched specs are stored.
        TestApp.waitUntil(() -> !dao.getIdphotoLists(true, null).isEmpty());
        home.findViewById(R.id.tvCrop).performClick();
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(idPhotoCustomCameraActivity.class.getName(), camera.getComponent().getClassName());
        // Delivers the photo path as the camera's OK result; home answers by starting the crop
        // screen.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("cameraPath", takePhoto()));
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals(idPhotoCropActivity.class.getName(), crop.getComponent().getClassName());
        while (shadowOf(home).getNextStartedActivity() != null) ; // the camera's, still listed
        // Built from the Intent home started, so it gets home's extras.
        idPhotoCropActivity activity = Robolectric.buildActivity(idPhotoCropActivity.class, crop).setup().get();
        // The photo shown and its face analysed (the face is stored).
        TestApp.waitUntil(() -> shown(activity) != null && new File(PathConfig.facePath).list().length > 0);
        return activity;
    }


    static Bitmap shown(Activity activity) {
        Object d = ((ImageView) activity.findViewById(R.id.ivIdphoto)).getDrawable();
        // Null until a BitmapDrawable is set, so waiting for non-null waits for the decoded photo.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** Rows from a quarter to half the height are each other's mirror, and not symmetric. */
    private static boolean mirrored(Bitmap a, Bitmap b) {
        boolean differs = false;
        // Only rows from height/4 to height/2 are compared; for a 400-row image that is rows 100
        // to 199, which hold the mark. Both bitmaps must be the same size.
        for (int y = a.getHeight() / 4; y < a.getHeight() / 2; y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                if (a.getPixel(x, y) != b.getPixel(a.getWidth() - 1 - x, y)) return false;
                // Some pixel must differ from b at the same x, so an image that is its own mirror
                // cannot pass.
                differs |= a.getPixel(x, y) != b.getPixel(x, y);
            }
        }
        return differs;
    }

    static View cell(Activity activity, int i) {
        // Size cells are the children of llInchs in display order, so index 0 is the first size.
        return ((LinearLayout) activity.findViewById(R.id.llInchs)).getChildAt(i);
    }

    /** Chooses the first size (一寸), saves and returns the save-or-print Intent it starts. */
    static Intent cropAndSave(idPhotoCropActivity activity) {
        cell(activity, 0).performClick();
        activity.findViewById(R.id.tvRightBtn).performClick();
        // peek waits without consuming the Intent; the next line consumes it so later checks see
        // only newer starts.
        TestApp.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void sizeCropsSavesAndOpensSavePrintWithType1() throws Exception {
        idPhotoCropActivity activity = openCrop();
        // The first stored spec is the one cell 0 stands for, as the id check below shows.
        Idphoto spec = DaoManager.getInstance(activity).getIdphotoLists(true, null).get(0);
        assertEquals(4, ((LinearLayout) activity.findViewById(R.id.llInchs)).getChildCount());

        // Save tapped while the size's crop is still running: the screen opens once.
        Intent next = cropAndSave(activity);
        // Advancing four seconds of looper time lets any delayed second start happen; null then
        // proves save opened the screen once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(IdphotoSavePrintActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", 0));
        assertEquals((long) spec.getId(), next.getLongExtra("id", 0));
        String name = next.getStringExtra("idphotoName");
        // Files are named by the "idphotoName" extra; the saved PNG must have the spec's pixel
        // size.
        Bitmap saved = BitmapFactory.decodeFile(PathConfig.mattingPath + name + ".png");
        assertEquals(spec.getPWidth(), saved.getWidth());
        assertEquals(spec.getPHeight(), saved.getHeight());
        assertTrue(FileUtils.isFileExist(PathConfig.mattingWatermarkPath + name + ".png"));
    }

    @Test
    public void aSizeChosenBeforeTheFaceIsKnownEndsItsLoadingWhenThereIsNone() throws Exception {
        // The spec and photo come from another test's helpers; the Intent goes straight to the
        // crop screen, not through home.
        DetectionScanActivityTest.oneInchSpec();
        Intent crop = new Intent(RuntimeEnvironment.getApplication(), idPhotoCropActivity.class)
                .putExtra("photoPath", DetectionScanActivityTest.photo(0, 600, 800, 80));
        idPhotoCropActivity activity = Robolectric.buildActivity(idPhotoCropActivity.class, crop).setup().get();
        // One task at a time, so the size is chosen before the face analysis reports.
        while (shown(activity) == null) {
            // Stops at the first task after which the photo is shown, leaving later results still
            // queued.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        cell(activity, 0).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Passes only when the loading dialog is dismissed and no newer dialog has replaced it.
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != loading && !loading.isShowing());
    }

    @Test
    public void flipMirrorsAndResetRestoresTheOriginal() throws Exception {
        idPhotoCropActivity activity = openCrop();
        Bitmap original = shown(activity);
        TextView reset = activity.findViewById(R.id.tvReset);
        // Reset stays disabled until something has changed the photo.
        assertFalse(reset.isEnabled());

        activity.findViewById(R.id.tvFlip).performClick();
        // Waits for a different bitmap object, not different pixels.
        TestApp.waitUntil(() -> shown(activity) != original);
        assertTrue(mirrored(original, shown(activity)));
        assertTrue(reset.isEnabled());

        // With a size chosen, flipping back crops again unmirrored (the mark rows, above the
        // watermark band, mirror the flipped crop's).
        cell(activity, 1).performClick();
        // The crop for the second size is 413 pixels wide; flipping back keeps that width.
        TestApp.waitUntil(() -> shown(activity).getWidth() == 413);
        Bitmap crop = shown(activity);
        activity.findViewById(R.id.tvFlip).performClick();
        TestApp.waitUntil(() -> shown(activity) != crop);
        assertEquals(413, shown(activity).getWidth());
        assertTrue(mirrored(crop, shown(activity)));
        reset.performClick();
        // Reset shows the very same bitmap object again, not a copy.
        assertTrue(shown(activity) == original);
        assertFalse(reset.isEnabled());
    }

    @Test
    public void saveNeedsASizeAndBackAsksOnlyOnceOneIsChosen() throws Exception {
        idPhotoCropActivity activity = openCrop();
        activity.findViewById(R.id.tvRightBtn).performClick();
        // 100 ms of looper time lets the toast post; no size means no screen is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("请选择裁剪尺寸", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        cell(activity, 0).performClick();
        // With a size chosen, back asks first instead of finishing.
        activity.findViewById(R.id.ibtnBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        ArrayList<View> confirm = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(confirm, "确定", View.FIND_VIEWS_WITH_TEXT);
        confirm.get(confirm.size() - 1).performClick(); // the button, after the message
        assertTrue(activity.isFinishing());

        // A fresh crop screen with no size chosen: back finishes at once, with no dialog.
        idPhotoCropActivity plain = openCrop();
        plain.findViewById(R.id.ibtnBack).performClick();
        assertTrue(plain.isFinishing());
    }
}
