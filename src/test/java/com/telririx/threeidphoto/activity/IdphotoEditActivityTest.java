/*
 * Exercises the photo editor on the output of a real scan. setUp runs
 * DetectionScanActivityTest.scanToEdit, opens IdphotoEditActivity with the intent it returns, and
 * waits until both the photo and a background colour are shown. The tests change the swatch and
 * beauty levels through the views a user touches, then count differing pixels between bitmaps to
 * confirm the picture changed. They also check the intent and files that saving produces, the
 * restore-to-original path, and the discard dialog on back. A change in the shown Bitmap instance
 * is the sign that an asynchronous edit has finished.
 */
package com.telririx.threeidphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telririx.photolib.fliter.PhotoProcessing;
import com.telririx.photolib.listener.OnFlipListener;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The editor, opened as the detection screen opens it after a real scan.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdphotoEditActivityTest {

    private IdphotoEditActivity activity;
    /**
     * This is the photo name the scan produced; every file it wrote under the PathConfig folders
     * is named after it.
     */
    private String name;

    @Before
    public void setUp() throws Exception {
        TestApp.server();
        Intent edit = DetectionScanActivityTest.scanToEdit();
        name = edit.getStringExtra("idphotoName");
        activity = Robolectric.buildActivity(IdphotoEditActivity.class, edit).setup().get();
        // The image and background are set asynchronously after setup. A background of 0 is what
        // background() returns before a colour drawable is set.
        TestApp.waitUntil(() -> shown() != null && background() != 0);
    }

    private Bitmap shown() {
        ImageView iv = activity.findViewById(R.id.ivIdphoto);
        // Returns null until a bitmap drawable is set on the view.
        return iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap() : null;
    }

    private int background() {
        Object bg = activity.findViewById(R.id.rlIdphoto).getBackground();
        // Returns 0 both for backgrounds that are not a plain colour and for a transparent colour.
        return bg instanceof ColorDrawable ? ((ColorDrawable) bg).getColor() : 0;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Sets a beauty effect's level as a user drags its seek bar; waits for a new picture. */
    private Bitmap level(int effect, int progress) {
        Bitmap before = shown();
        click(R.id.rlBeauty);
        click(effect);
        SeekBar seek = activity.findViewById(R.id.seekBarBeauty);
        // setProgress from code does not call onStopTrackingTouch, so the listener is called
        // directly to make the screen apply the level as it does when a drag is released.
        seek.setProgress(progress);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        click(R.id.rlBeautyBack);
        // This is a reference comparison: the wait ends when the view holds a different Bitmap
        // object.
        TestApp.waitUntil(() -> shown() != before);
        return shown();
    }

    /** The editor's face analysis has reported once a flip queued after it on the same worker has. */
    private static void faceAnalysed() {
        // A one-element array lets the anonymous listener set a flag that the wait's lambda can
        // read.
        boolean[] done = new boolean[1];
        // The 1 by 1 bitmap's content does not matter, since only the callback's timing is used.
        // onFail leaves the flag false, so the wait depends on the flip succeeding.
        PhotoProcessing.getInstance().flipBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), new OnFlipListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                done[0] = true;
            }

            @Override
            public void onFail() {
            }
        });
        TestApp.waitUntil(() -> done[0]);
    }

    /**
     * Counts the positions whose pixels differ, reaching at most width × height of a. b must be at
     * least as large as a, since getPixel rejects coordinates outside the bitmap.
     */
    private static int changed(Bitmap a, Bitmap b) {
        int n = 0;
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) if (a.getPixel(x, y) != b.getPixel(x, y)) n++;
        }
        return n;
    }

    @Test
    public void colourAndBeautyChangeThePhotoAndSaveOpensSavePrint() {
        Bitmap plain = shown();
        // Before any edit, the editor shows exactly the watermarked cut-out that the scan wrote.
        assertTrue(plain.sameAs(BitmapFactory.decodeFile(PathConfig.mattingWatermarkPath + name + ".png")));
        ViewGroup swatches = activity.findViewById(R.id.llColors);
        assertEquals(3, swatches.getChildCount());
        int first = background();
        // There are three swatches, and picking the second must change the background colour away
        // from the first one.
        swatches.getChildAt(1).performClick();
        assertNotEquals(first, background());

        Bitmap white = level(R.id.llBeautySkin, 60);
        // A skin level of 60 must change more than 1000 pixels of the plain picture.
        assertTrue(changed(plain, white) > 1000);
        click(R.id.llBeautySlim);
        click(R.id.llBeautySkin);
        // Each effect keeps its own level: after switching to slim and back to skin, the seek bar
        // and its label still show 60.
        assertEquals(60, ((SeekBar) activity.findViewById(R.id.seekBarBeauty)).getProgress());
        assertEquals("+60", ((TextView) activity.findViewById(R.id.tvBeautyNum)).getText().toString());
        click(R.id.rlBeautyBack);

        click(R.id.tvRightBtn);
        // Saving is asynchronous, so the test waits until a start has been recorded before taking
        // the intent.
        TestApp.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IdphotoSavePrintActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("type", -1));
        assertEquals(name, next.getStringExtra("idphotoName"));
        long colorId = next.getLongExtra("colorId", 0);
        String val = DaoManager.getInstance(activity).getIdphotoColor(colorId).getVal();
        // The colorId sent on must be the stored colour whose parsed value is the background now
        // shown, which is the swatch picked above.
        assertEquals(Color.parseColor(val), background());
        Bitmap beauty = BitmapFactory.decodeFile(PathConfig.mattingBeautyPath + name + ".png");
        // The saved beauty file must differ from the plain cut-out by more than 1000 pixels. Its
        // watermarked copy must equal the last picture shown.
        assertTrue(changed(BitmapFactory.decodeFile(PathConfig.mattingPath + name + ".png"), beauty) > 1000);
        assertTrue(white.sameAs(BitmapFactory.decodeFile(PathConfig.mattingBeautyWatermarkPath + name + ".png")));
    }

    @Test
    public void faceEffectsUseTheFoundFaceAndOriginalRestores() {
        Bitmap plain = shown();
        // Slim and eye effects are applied only after the face analysis has reported, so they work
        // on the found face.
        faceAnalysed();
        Bitmap slim = level(R.id.llBeautySlim, 8);
        Bitmap eyes = level(R.id.llBeautyEye, 100);
        assertTrue(changed(plain, slim) > 100);
        // Each face effect must change more than 100 pixels of the picture it was applied to.
        assertTrue(changed(slim, eyes) > 100);

        click(R.id.llBeautyOriginal);
        // Original must bring back the exact plain picture. The beauty file is then deleted
        // asynchronously, and the slim level reads 0 again.
        assertTrue(shown().sameAs(plain));
        TestApp.waitUntil(() -> !FileUtils.isFileExist(PathConfig.mattingBeautyPath + name + ".png"));
        click(R.id.llBeautySlim);
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.seekBarBeauty)).getProgress());
    }

    @Test
    public void backAsksBeforeDiscarding() {
        // The back key is sent through onKeyDown, which must raise the discard dialog rather than
        // finish the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        DetectionScanActivityTest.text(dialog.getWindow().getDecorView(), "取消").performClick();
        // Cancelling closes the dialog and leaves the editor open.
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        click(R.id.ibtnBack);
        // The top back button raises a second dialog, which is told apart from the first because
        // the latest dialog stays set after dismissal.
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        DetectionScanActivityTest.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "放弃").performClick();
        assertTrue(activity.isFinishing());
        // Discarding must finish the screen and empty the matting and matting-watermark folders of
        // the scan's output.
        assertEquals(0, new File(PathConfig.mattingPath).list().length);
        assertEquals(0, new File(PathConfig.mattingWatermarkPath).list().length);
    }
}
