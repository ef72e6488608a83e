/*
 * Checks GenerateUtils against orders that OrderFixture builds: generateCount for how many photos
 * an order needs, and generatePhoto for the files written into the order's folder under
 * orderOncePhotoPath. generate() turns the listener callback into a blocking call with a latch,
 * waiting up to 20 seconds and requiring success, then returns the folder named by the order
 * number. Copied files are compared byte for byte with their sources under orderOncePhotoPath and
 * orderCutPath. Drawn colour variants are checked by size and by sampled pixels.
 */
package com.telririx.threeidphoto.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.telririx.threeidphoto.activity.OrderFixture;
import com.telririx.threeidphoto.config.PathConfig;
import com.telririx.threeidphoto.listener.OnGenerateListener;
import com.telririx.threeidphoto.sqlite.IdphotoOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * How many photos a paid e-photo order needs, and which files GenerateUtils makes of its order
 * files in the order's folder (spec 1 has the colours 2 white, 1 blue, 3 red).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GenerateUtilsTest {

    /**
     * FIGURE is the colour expected on the figure in a drawn variant. BLUE is parsed from the same
     * hex value as the spec's blue background.
     */
    private static final int BLUE = Color.parseColor("#438EDB"), FIGURE = 0xFF503C32;
    private OrderFixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new OrderFixture();
    }

    private File generate(IdphotoOrder order) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // A one-element array, so the anonymous listener can set it. It is written before
        // countDown, so once await returns it is visible here.
        boolean[] ok = new boolean[1];
        GenerateUtils.generatePhoto(order, fx.app, new OnGenerateListener() {
            @Override
            public void onGenerateSuccess() {
                ok[0] = true;
                done.countDown();
            }

            @Override
            public void onGenerateFail() {
                done.countDown();
            }
        });
        // Both callbacks release the latch. A timeout fails on this line; a reported failure fails
        // on the next.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertTrue(ok[0]);
        return new File(PathConfig.orderOncePhotoPath + order.getNo());
    }

    private static String[] names(File folder) {
        // File.list gives no guaranteed order, so the names are sorted before comparing.
        String[] names = folder.list();
        Arrays.sort(names);
        return names;
    }

    private static byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    @Test
    public void countIsOnePlusTheSpecColoursOfABundleLessTheChosenColour() throws Exception {
        // A null order needs no photos.
        assertEquals(0, GenerateUtils.generateCount(null, fx.dao));
        assertEquals(1, GenerateUtils.generateCount(fx.order(1, 1, 0, 0, 0), fx.dao));
        // A bundle adds spec 1's three colours to the one photo, giving 4. With a colour chosen,
        // that colour is not added again: 1 + 3 − 1 = 3.
        assertEquals(4, GenerateUtils.generateCount(fx.order(1, 1, 1, 0, 0), fx.dao));
        assertEquals(3, GenerateUtils.generateCount(fx.order(1, 1, 1, 3, 1), fx.dao));
        assertEquals(4, GenerateUtils.generateCount(fx.order(1, 0, 1, 1, 0), fx.dao)); // original size: spec 1's colours
    }

    @Test
    public void specPhotoIsCopiedAndBundleColoursDrawnAtTheSpecSize() throws Exception {
        IdphotoOrder single = fx.order(1, 1, 0, 0, 0);
        String name = "p" + single.getCloudId();
        File folder = new File(PathConfig.orderOncePhotoPath + single.getNo());
        // A leftover file is placed in the folder first. Afterwards only the generated photo
        // remains.
        assertTrue(folder.mkdirs() && new File(folder, "stale.png").createNewFile());
        assertArrayEquals(new String[]{name + ".png"}, names(generate(single)));
        assertArrayEquals(bytes(PathConfig.orderOncePhotoPath + name + ".png"), bytes(folder + "/" + name + ".png"));

        IdphotoOrder matting = fx.order(1, 1, 0, 2, 0); // matting flow without a colour: the cut-out itself
        name = "p" + matting.getCloudId();
        // In the matting flow with no colour chosen, the cut-out under orderCutPath is copied
        // unchanged.
        assertArrayEquals(bytes(PathConfig.orderCutPath + name + ".png"), bytes(generate(matting) + "/" + name + ".png"));

        IdphotoOrder bundle = fx.order(1, 1, 1, 3, 1); // blue chosen: the other two colours added
        name = "p" + bundle.getCloudId();
        folder = generate(bundle);
        // The chosen blue is the main photo; white (2) and red (3) get suffixed files. Sorting
        // puts "-" before ".", so the suffixed names come first.
        assertArrayEquals(new String[]{name + "-2.png", name + "-3.png", name + ".png"}, names(folder));
        Bitmap red = BitmapFactory.decodeFile(folder + "/" + name + "-3.png");
        // 295×413 is the spec's pixel size.
        assertEquals(295, red.getWidth());
        assertEquals(413, red.getHeight());
        // The corner pixel shows the red background. Pixel (147,400), near the bottom centre,
        // falls on the figure.
        assertEquals(Color.RED, red.getPixel(3, 3));
        assertEquals(FIGURE, red.getPixel(147, 400));
    }

    @Test
    public void originalSizeCutOutIsCopiedOrDrawnOnItsColoursAtItsOwnSize() throws Exception {
        IdphotoOrder plain = fx.order(1, 0, 0, 1, 0);
        String name = "p" + plain.getCloudId();
        // At original size with no bundle, the cut-out is copied unchanged.
        assertArrayEquals(bytes(PathConfig.orderCutPath + name + ".png"), bytes(generate(plain) + "/" + name + ".png"));

        IdphotoOrder bundle = fx.order(1, 0, 1, 1, 1);
        name = "p" + bundle.getCloudId();
        File folder = generate(bundle);
        assertArrayEquals(new String[]{name + "-2.png", name + "-3.png", name + ".png"}, names(folder));
        Bitmap blue = BitmapFactory.decodeFile(folder + "/" + name + ".png");
        // At original size, the cut-out's own 120×160 is kept rather than the spec size.
        assertEquals(120, blue.getWidth());
        assertEquals(160, blue.getHeight());
        assertEquals(BLUE, blue.getPixel(3, 3));
        assertEquals(Color.WHITE, BitmapFactory.decodeFile(folder + "/" + name + "-2.png").getPixel(3, 3));
        // Blue, colour 1, is the main file, so no "-1" variant is written.
        assertFalse(new File(folder, name + "-1.png").exists());
    }
}
