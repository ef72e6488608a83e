/*
 * Drives the face-detection screen end to end under Robolectric with native graphics. It draws
 * synthetic photos of dark figures, stores the spec list fetched from the server, and opens
 * DetectionScanActivity with the extras the spec info screen passes. A successful scan is followed
 * to the editor's intent and the files it must have written. A failing scan is checked for its
 * dialog message and for the cleanup done once that dialog is confirmed. IdphotoEditActivityTest
 * reuses scanToEdit and text, so changes to these static helpers reach it too.
 */
package com.telririx.threeidphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telririx.bklib.api.ApiAskService;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.TestApp;
import com.telririx.threeidphoto.config.PathConfig;
import com.telririx.threeidphoto.sqlite.DaoManager;
import com.telririx.threeidphoto.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Face detection and cut-out, started as the spec info screen starts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetectionScanActivityTest {

    @Before
    public void setUp() {
        // Runs before every test, so the server is up before any helper or screen makes a request.
        TestApp.server();
    }

    /** The specs from the server, stored as the app stores them; the local id of 一寸 (295x413). */
    static long oneInchSpec() throws Exception {
        ApiAskService api = TestApp.api(ApiAskService.class);
        DaoManager dao = DaoManager.getInstance(RuntimeEnvironment.getApplication());
        // Specs are fetched and stored only while cloud id 1 is missing, so calling this twice in
        // one test stores nothing the second time. The value returned is the local row id, which
        // need not equal the cloud id 1 used for the lookup.
        if (dao.getIdphotoByCloudID(1) == null) dao.setIdphotoData(api.idphotoLists().execute().body().getData());
        return dao.getIdphotoByCloudID(1).getId();
    }

    /** A light photo with `people` dark head-and-shoulders figures, head radius r, side by side. */
    static String photo(int people, int width, int height, int r) throws Exception {
        // A fresh ARGB_8888 bitmap starts transparent; the light fill below gives the figures a
        // plain background.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(0xFFEEEEEE);
        Paint p = new Paint();
        for (int i = 0; i < people; i++) {
            // Each figure is centred in its own equal-width column: with 2 people at width 800, cx
            // is 800*1/4 = 200 and 800*3/4 = 600. With 0 people the loop never runs, so the
            // division by 2*people is never reached.
            int cx = width * (2 * i + 1) / (2 * people), cy = height / 3;
            p.setColor(0xFF303848);
            // The body is an oval 4.8r wide spanning 1.7r to 6r below the head centre; for r 80 at
            // height 800, cy is 266 and the body runs from 402 to 746.
            c.drawOval(cx - 2.4f * r, cy + 1.7f * r, cx + 2.4f * r, cy + 6 * r, p);
            p.setColor(0xFFC89070);
            // The neck is drawn before the head in the same skin colour, so the head circle covers
            // its top. The eyes come last so they sit on top of the head.
            c.drawRect(cx - r / 3f, cy + r / 2f, cx + r / 3f, cy + 2 * r, p);
            c.drawCircle(cx, cy, r, p);
            p.setColor(0xFF202020);
            c.drawCircle(cx - r / 3f, cy - r / 10f, r / 10f, p);
            c.drawCircle(cx + r / 3f, cy - r / 10f, r / 10f, p);
        }
        FileUtils.makeFolders(PathConfig.photoPath);
        // The file name depends only on the number of people, so two photos with the same count
        // share one file.
        String path = PathConfig.photoPath + "IMG_" + people + ".jpeg";
        // Try-with-resources closes the stream before the path is returned, so the JPEG is
        // complete on disk when the screen reads it.
        try (FileOutputStream out = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return path;
    }

    /** The detection screen as photoInfoActivity opens it. */
    static DetectionScanActivity scan(long id, String photoPath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetectionScanActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("photoPath", photoPath);
        // setup() takes the activity through create, start and resume with its view visible, so
        // the scan begins here.
        return Robolectric.buildActivity(DetectionScanActivity.class, intent).setup().get();
    }

    /** A successful scan of a drawn one-person photo; returns the editor's intent. */
    static Intent scanToEdit() throws Exception {
        DetectionScanActivity activity = scan(oneInchSpec(), photo(1, 600, 800, 80));
        TextView result = activity.findViewById(R.id.tvHandleResult);
        // The scan runs asynchronously, and the result button becomes enabled only when it ends;
        // tapping it earlier would start no editor.
        TestApp.waitUntil(() -> result.isEnabled());
        result.performClick();
        // getNextStartedActivity consumes the recorded intent, so the caller gets the editor's
        // intent exactly once.
        return shadowOf(activity).getNextStartedActivity();
    }

    static TextView text(View v, String s) {
        // This is a depth-first search that returns the first TextView in child order whose text
        // matches, or null if none does. contentEquals compares characters, so spanned text still
        // matches a plain String.
        if (v instanceof TextView && s.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = text(((ViewGroup) v).getChildAt(i), s);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The message a failed scan shows; its confirm cleans up and closes. */
    private static void assertFails(String photoPath, int message) throws Exception {
        // The latest dialog persists across calls in one test, so the wait compares against the
        // one seen before this scan rather than against null.
        Dialog before = ShadowDialog.getLatestDialog();
        DetectionScanActivity activity = scan(oneInchSpec(), photoPath);
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog.getWindow().getDecorView(), activity.getString(message)) != null);
        // The status line must also show the failure text before the confirm button is tapped.
        TestApp.waitUntil(() -> "处理失败".contentEquals(((TextView) activity.findViewById(R.id.tvHandleResult)).getText()));
        // After confirming, the screen must finish, leave the face-data and original-matting
        // folders empty, and delete the source photo. Each call therefore needs its own photo
        // file.
        text(dialog.getWindow().getDecorView(), "确定").performClick();
        assertTrue(activity.isFinishing());
        assertEquals(0, new File(PathConfig.facePath).list().length);
        assertEquals(0, new File(PathConfig.mattingOriginalPath).list().length);
        assertFalse(FileUtils.isFileExist(photoPath));
    }

    @Test
    public void scansAPersonAndOpensTheEditor() throws Exception {
        Intent edit = scanToEdit();
        assertEquals(IdphotoEditActivity.class.getName(), edit.getComponent().getClassName());
        String name = edit.getStringExtra("idphotoName");
        assertEquals(oneInchSpec(), edit.getLongExtra("id", 0));
        assertTrue(FileUtils.isFileExist(edit.getStringExtra("photoPath")));
        assertTrue(FileUtils.isFileExist(PathConfig.facePath + name + ".json"));
        assertTrue(FileUtils.isFileExist(PathConfig.mattingOriginalPath + name + ".png"));
        Bitmap crop = BitmapFactory.decodeFile(PathConfig.mattingPath + name + ".png");
        // A crop for the 295 by 413 spec must keep a height-to-width ratio of about 1.400, within
        // 0.02 either way.
        assertEquals(413 / 295f, crop.getHeight() / (float) crop.getWidth(), 0.02f);
        Bitmap marked = BitmapFactory.decodeFile(PathConfig.mattingWatermarkPath + name + ".png");
        // The watermarked copy must differ from the plain crop in at least one pixel.
        assertFalse(marked.sameAs(crop));
    }

    @Test
    public void noPersonTwoPeopleOrNoRoomFailWithTheirMessage() throws Exception {
        // An empty photo must report no face, and two figures in an 800 by 600 photo with r 60
        // must report too many faces.
        assertFails(photo(0, 600, 800, 80), R.string.no_face);
        assertFails(photo(2, 800, 600, 60), R.string.over_face);
        // A head that fills a wide photo's height leaves no room for a tall crop.
        assertFails(photo(1, 600, 300, 140), R.string.appropriate_fail);
    }
}
