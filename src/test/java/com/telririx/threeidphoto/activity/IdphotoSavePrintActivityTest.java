/*
 * Tests the save-or-print screen using the intent that the crop screen's save produces. It reads
 * back the PNG sheets the screen writes under PathConfig's matting paths, keyed by the intent's
 * idphotoName. The first test checks four things: leaving at once writes no sheet; save writes the
 * single photo and both sheets before it opens the save screen; print passes the same extras on;
 * and leaving afterwards deletes all three files. The other tests cover a deleted clean cut-out,
 * and a spec whose isPrint is 0, which hides print and shows the chosen colour behind the photo.
 */
package com.telririx.threeidphoto.activity;

import static com.telririx.threeidphoto.activity.idPhotoCropActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.TestApp;
import com.telririx.threeidphoto.config.PathConfig;
import com.telririx.threeidphoto.sqlite.DaoManager;
import com.telririx.threeidphoto.sqlite.Idphoto;
import com.telririx.threeidphoto.sqlite.IdphotoColor;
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
import java.time.Duration;

/**
 * The save-or-print screen, opened by the crop screen's save with the files it leaves.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdphotoSavePrintActivityTest {

    @Before
    public void setUp() {
        TestApp.server();
    }

    private static Intent next(IdphotoSavePrintActivity activity) {
        // The next screen can start only after background work, so this polls with peek, which
        // leaves the entry in place, and only then takes it with getNextStartedActivity.
        TestApp.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void writesTheSheetsThenSaveAndPrintOpenTheirOrders() throws Exception {
        // The crop test's helpers open the crop screen and save, giving the intent that carries
        // idphotoName, id and photoPath; the same intent is replayed into several screens below.
        Intent intent = idPhotoCropActivityTest.cropAndSave(idPhotoCropActivityTest.openCrop());
        String name = intent.getStringExtra("idphotoName");
        long id = intent.getLongExtra("id", 0);

        // Back at once, before the sheets are written: none is written afterwards.
        Robolectric.buildActivity(IdphotoSavePrintActivity.class, intent).setup().get().findViewById(R.id.tvBackEdit).performClick();
        // Idling moves the main looper's clock 3 s so posted and delayed tasks run, and the real
        // sleep gives background threads time; only after both can a missing file show that the
        // back tap stopped the writing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(3000);
        assertFalse(FileUtils.isFileExist(PathConfig.mattingOnceInchPath + name + ".png"));

        // A fresh screen from the same intent, this time left open so its sheet runs can complete.
        IdphotoSavePrintActivity activity = Robolectric.buildActivity(IdphotoSavePrintActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llPrint).getVisibility());
        Idphoto spec = DaoManager.getInstance(activity).getIdphoto(id);
        // The displayed bitmap is expected at exactly the spec's pixel width.
        assertEquals(spec.getPWidth(), shown(activity).getWidth());

        // Save tapped before the sheets are ready writes them first.
        activity.findViewById(R.id.llSave).performClick();
        Intent save = next(activity);
        assertEquals(IdphotoSaveActivity.class.getName(), save.getComponent().getClassName());
        assertEquals(id, save.getLongExtra("id", 0));
        // The save screen gets type 1 here; the third test sets type 0 on the input intent
        // instead.
        assertEquals(1, save.getIntExtra("type", 0));
        assertEquals(name, save.getStringExtra("idphotoName"));
        // The one photo at the spec's size, the sheets of several (later runs may be rewriting them).
        Bitmap[] files = new Bitmap[3];
        // Each file is decoded inside the poll because the writes run off the main thread and an
        // absent file decodes to null; the array keeps the last successful decodes for the size
        // checks.
        TestApp.waitUntil(() -> (files[0] = BitmapFactory.decodeFile(PathConfig.mattingOnceInchPath + name + ".png")) != null
                && (files[1] = BitmapFactory.decodeFile(PathConfig.mattingInchPath + name + ".png")) != null
                && (files[2] = BitmapFactory.decodeFile(PathConfig.mattingInchWatermarkPath + name + ".png")) != null);
        assertEquals(spec.getPWidth(), files[0].getWidth());
        assertEquals(spec.getPHeight(), files[0].getHeight());
        // For example, a 295-wide spec needs a plain sheet wider than 590, and the watermarked
        // sheet must match the plain one's width exactly.
        assertTrue(files[1].getWidth() > spec.getPWidth() * 2 && files[2].getWidth() == files[1].getWidth());

        activity.findViewById(R.id.llPrint).performClick();
        Intent print = next(activity);
        assertEquals(IdphotoPrintActivity.class.getName(), print.getComponent().getClassName());
        assertEquals(id, print.getLongExtra("id", 0));
        assertEquals(1, print.getIntExtra("type", 0));
        assertEquals(name, print.getStringExtra("idphotoName"));
        // photoPath goes through from the original intent to the print screen; the save intent is
        // not checked for it.
        assertEquals(intent.getStringExtra("photoPath"), print.getStringExtra("photoPath"));

        // Back once the sheet runs (on tap, at 1 s and after the reload) are over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The same pairing of virtual-time idle and real sleep as above, long enough for the sheet
        // runs to finish before back is tapped.
        Thread.sleep(2000);
        activity.findViewById(R.id.tvBackEdit).performClick();
        assertTrue(activity.isFinishing());
        // The three files go once the screen is finishing; the poll allows the deletion to happen
        // off the main thread.
        TestApp.waitUntil(() -> !FileUtils.isFileExist(PathConfig.mattingInchPath + name + ".png")
                && !FileUtils.isFileExist(PathConfig.mattingInchWatermarkPath + name + ".png")
                && !FileUtils.isFileExist(PathConfig.mattingOnceInchPath + name + ".png"));
    }

    @Test
    public void saveWithoutTheCleanPhotoSaysSoInsteadOfGeneratingAgain() throws Exception {
        Intent intent = idPhotoCropActivityTest.cropAndSave(idPhotoCropActivityTest.openCrop());
        // Removing the clean cut-out under mattingPath leaves save nothing to build from; the test
        // expects a toast, not a new attempt to generate it.
        new File(PathConfig.mattingPath + intent.getStringExtra("idphotoName") + ".png").delete();
        IdphotoSavePrintActivity activity = Robolectric.buildActivity(IdphotoSavePrintActivity.class, intent).setup().get();
        activity.findViewById(R.id.llSave).performClick();
        TestApp.waitUntil(() -> "照片已损坏！".equals(ShadowToast.getTextOfLatestToast()));
        // Whatever dialog was shown last must already be dismissed by the time the toast appears,
        // and no screen may have been started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unprintableSpecShowsTheColourAndOnlySaves() throws Exception {
        Intent intent = idPhotoCropActivityTest.cropAndSave(idPhotoCropActivityTest.openCrop());
        DaoManager dao = DaoManager.getInstance(RuntimeEnvironment.getApplication());
        // The first stored spec matched by this name; its isPrint of 0 makes it the unprintable
        // case.
        Idphoto idCard = dao.getIdphotoLists(false, "身份证").get(0);
        assertEquals(0, idCard.getIsPrint());
        // Its info screen fetches the colours; the editor then hands on the spec and a colour.
        Robolectric.buildActivity(photoInfoActivity.class, new Intent()
                .putExtra("id", idCard.getId()).putExtra("name", idCard.getName())).setup();
        // The info screen stores the colour list asynchronously, so the test polls until any
        // colour is stored before looking up red.
        TestApp.waitUntil(() -> !dao.getIdphotoColorLists(null).isEmpty());
        IdphotoColor red = dao.getIdphotoColorLists("#FF0000").get(0);
        // Replaces the crop intent's id with the ID card spec and adds the red colour and type 0.
        intent.putExtra("id", idCard.getId()).putExtra("colorId", red.getId()).putExtra("type", 0);

        IdphotoSavePrintActivity activity = Robolectric.buildActivity(IdphotoSavePrintActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.llPrint).getVisibility());
        // The photo area's background is a ColorDrawable of the chosen colour, so the stored
        // "#FF0000" shows as Color.RED.
        assertEquals(Color.RED, ((ColorDrawable) activity.findViewById(R.id.rlIdPhoto).getBackground()).getColor());
        assertTrue(shown(activity) != null);

        activity.findViewById(R.id.llSave).performClick();
        Intent save = next(activity);
        assertEquals(IdphotoSaveActivity.class.getName(), save.getComponent().getClassName());
        // The save screen receives the colour id as well as the spec id.
        assertEquals((long) red.getId(), save.getLongExtra("colorId", 0));
        assertEquals((long) idCard.getId(), save.getLongExtra("id", 0));
    }
}
