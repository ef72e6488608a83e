/*
 * Robolectric tests, with native graphics, for the photo library: face analysis feeds cropping,
 * slimming and eye enlarging, alongside flip and beauty filters. A drawn sample bitmap stands in
 * for a photo, and Recorder, a Context that is also the face listener, captures callbacks and
 * pumps the paused main looper until one arrives. Each test checks geometry or colours at computed
 * pixel positions against the shapes drawn by people.
 */
package com.telririx.photolib.fliter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Looper;

import com.huawei.hms.mlsdk.common.MLPosition;
import com.huawei.hms.mlsdk.face.MLFace;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.telririx.photolib.listener.OnFaceListener;
import com.telririx.photolib.listener.OnFlipListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProcessingTest {
    /**
     * The background colour; crops are checked against it to show room above the head.
     */
    static final int BG = 0xFF3C8CE6;

    /** People 300 px apart on a plain background: head r 50 at (cx, 120), eyes at cx -+ 18, 115. */
    static Bitmap people(int count) {
        // Math.max keeps the bitmap at least 300 px wide, so people(0) gives a plain 300×400
        // background.
        Bitmap b = Bitmap.createBitmap(Math.max(1, count) * 300, 400, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(BG);
        Paint p = new Paint();
        for (int i = 0; i < count; i++) {
            int cx = 150 + 300 * i;
            p.setColor(0xFF303030);
            // The body oval runs to y 480, past the 400 px bottom, so it is clipped there.
            c.drawOval(cx - 110, 200, cx + 110, 480, p);
            p.setColor(0xFFD9A47F);
            c.drawRect(cx - 18, 160, cx + 18, 215, p);
            // The head spans y 70 to 170 and overlaps the neck drawn above it.
            c.drawCircle(cx, 120, 50, p);
            p.setColor(0xFF202020);
            c.drawCircle(cx - 18, 115, 5, p);
            c.drawCircle(cx + 18, 115, 5, p);
        }
        return b;
    }

    /** A Context that is an OnFaceListener, registered through getInstance(Context). */
    static class Recorder extends ContextWrapper implements OnFaceListener {
        int calls;
        /**
         * Starts true and is ANDed on each call, so a single off-main callback makes it false.
         */
        boolean onMain = true;
        Boolean success, appropriate;
        List<MLFace> faces;
        MLImageSegmentation segmentation;
        Bitmap crop, marked;
        int[] ints;

        Recorder() {
            super(RuntimeEnvironment.getApplication());
        }

        private void called() {
            calls++;
            onMain &= Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onFaceAnalyzer(List<MLFace> faces, boolean success) {
            called();
            this.faces = faces;
            this.success = success;
        }

        @Override
        public void onPeopleMatting(MLImageSegmentation segmentation, boolean success) {
            called();
            this.segmentation = segmentation;
            this.success = success;
        }

        @Override
        public void onPeopleCrop(Bitmap bitmap, Bitmap watermark, int a, int b, int c, int d, boolean success) {
            called();
            crop = bitmap;
            marked = watermark;
            ints = new int[]{a, b, c, d};
            this.success = success;
        }

        @Override
        public void onAppropriate(boolean ok) {
            called();
            appropriate = ok;
        }

        /** Runs the main looper until a callback arrives; checks it came on the main thread. */
        Recorder await() throws InterruptedException {
            // Up to 4000 rounds of 5 ms, about 20 s, running posted main-looper tasks each round;
            // then exactly one callback must have arrived.
            for (int i = 0; i < 4000 && calls == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            assertEquals(1, calls);
            assertTrue(onMain);
            return this;
        }
    }

    static Recorder analyse(Bitmap b) throws InterruptedException {
        Recorder r = new Recorder();
        PhotoProcessing.getInstance(r).analyzerFace(b);
        return r.await();
    }

    static MLFace face(Bitmap b) throws InterruptedException {
        Recorder r = analyse(b);
        // A single drawn person must give exactly one face.
        assertEquals(1, r.faces.size());
        return r.faces.get(0);
    }

    @Test
    public void cropsToTheSpecAroundTheFace() throws Exception {
        Bitmap photo = people(1);
        MLFace f = face(photo);
        Recorder r = new Recorder();
        PhotoProcessing.getInstance(r).cropPeople(photo, f, 1.4f, "SAMPLE");
        r.await();
        assertTrue(r.success);
        int w = r.crop.getWidth(), h = r.crop.getHeight();
        // Height over width must match the 1.4 ratio within 0.02.
        assertEquals(1.4f, h / (float) w, 0.02f);
        assertEquals(w, r.ints[0]);
        assertEquals(h, r.ints[1]);
        // ints[2] rows below the face box, ints[3] its top: the face is inside, with room above.
        assertTrue(r.ints[3] > 0 && r.ints[2] > 0);
        // Rows above the face, the face height and rows below must add up to the crop height
        // within 2 px.
        assertEquals(h, r.ints[3] + f.getHeight() + r.ints[2], 2);
        // Halfway between the crop top and the face top is background, so there is room above the
        // head.
        assertEquals(BG, r.crop.getPixel(w / 2, r.ints[3] / 2));
        // 50 rows below the face top, on the centre column, lies the head's skin colour.
        assertEquals(0xFFD9A47F, r.crop.getPixel(w / 2, r.ints[3] + 50));
        assertFalse(r.marked.sameAs(r.crop));

        // Exact pixels, and flipping mirrors the same crop.
        Recorder plain = new Recorder();
        PhotoProcessing.getInstance(plain).cropBitmap(photo, f, 295, 413, "", false);
        Bitmap a = plain.await().crop;
        assertEquals(295, a.getWidth());
        assertEquals(413, a.getHeight());
        assertNull(plain.marked);
        Recorder flipped = new Recorder();
        PhotoProcessing.getInstance(flipped).cropBitmap(photo, f, 295, 413, "", true);
        Bitmap b = flipped.await().crop;
        // Every 7th row is compared: column x of the plain crop must equal column 294 − x of the
        // flipped one.
        for (int y = 0; y < 413; y += 7) {
            for (int x = 0; x < 295; x++) assertEquals(a.getPixel(x, y), b.getPixel(294 - x, y));
        }

        // A face too big for any crop of the photo.
        Recorder tooBig = new Recorder();
        PhotoProcessing.getInstance(tooBig).cropBitmap(photo, new MLFace(0, 0, 300, 395, null), 295, 413, "SAMPLE", false);
        assertFalse(tooBig.await().appropriate);
    }

    @Test
    public void flipMirrorsOnTheMainThread() throws Exception {
        Bitmap photo = people(1);
        photo.setPixel(0, 0, Color.RED);
        Bitmap[] got = new Bitmap[1];
        boolean[] onMain = new boolean[1];
        PhotoProcessing.getInstance().flipBitmap(photo, new OnFlipListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                got[0] = bitmap;
                onMain[0] = Looper.myLooper() == Looper.getMainLooper();
            }

            @Override
            public void onFail() {
            }
        });
        // Same looper pumping as Recorder.await, stopping once the flip result arrives.
        for (int i = 0; i < 4000 && got[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(onMain[0]);
        // The red corner at x 0 must land at x 299 of the 300 px width.
        assertEquals(Color.RED, got[0].getPixel(299, 0));
        // The left eye centre at x 132 mirrors to 299 − 132 = 167.
        assertEquals(photo.getPixel(132, 115), got[0].getPixel(167, 115));
    }

    @Test
    public void slimmingAndEyesMovePixelsOnlyNearTheirPoints() throws Exception {
        Bitmap photo = people(1);
        MLFace f = face(photo);
        List<MLPosition> contour = f.getFaceShape(1).getPoints();
        // The contour is split into two halves, which are passed as the two point lists.
        int half = contour.size() / 2;
        Bitmap slim = PhotoProcessing.getInstance().slimFace(photo, contour.subList(0, half), contour.subList(half, contour.size()), 8);
        int changed = 0;
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 300; x++) {
                if (slim.getPixel(x, y) == photo.getPixel(x, y)) continue;
                changed++;
                float near = Float.MAX_VALUE;
                for (MLPosition p : contour) near = Math.min(near, (float) Math.hypot(p.getX() - x, p.getY() - y));
                // Every changed pixel must lie within half the face width of some contour point.
                assertTrue(near < f.getWidth() / 2);
            }
        }
        // More than 100 changed pixels shows the warp did something.
        assertTrue(changed > 100);

        Point left = new Point(132, 115), right = new Point(168, 115);
        Bitmap eyes = PhotoProcessing.getInstance().magnifyEyes(photo, left, right, 15, 15, 4f);
        changed = 0;
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 300; x++) {
                if (eyes.getPixel(x, y) == photo.getPixel(x, y)) continue;
                changed++;
                // Every changed pixel must lie within 15 px of one of the two eye centres.
                assertTrue(Math.min(Math.hypot(x - 132, y - 115), Math.hypot(x - 168, y - 115)) < 15);
            }
        }
        assertTrue(changed > 20);
        // The pupil grows: a pixel just outside it becomes dark.
        assertTrue(Color.red(eyes.getPixel(132 + 6, 115)) < 0x40);
    }

    @Test
    public void beautyWhitensAndSmoothsInPlace() {
        Bitmap skin = people(1);
        // (150, 140) lies inside the head circle, so it reads skin; the filter works on the same
        // bitmap in place.
        int before = skin.getPixel(150, 140);
        BeautyProcessing.getInstance().handleWhiteSkin(skin, 5f);
        int after = skin.getPixel(150, 140);
        assertTrue(Color.red(after) > Color.red(before) && Color.green(after) > Color.green(before)
                && Color.blue(after) > Color.blue(before));

        Bitmap noisy = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int y = 0; y < 64; y++) {
            // The red channel spans 98 to 158, and the fixed seed makes the noise the same on
            // every run.
            for (int x = 0; x < 64; x++) noisy.setPixel(x, y, Color.rgb(128 + random.nextInt(61) - 30, 128, 128));
        }
        double noise = spread(noisy);
        BeautyProcessing.getInstance().handleSmooth(noisy, 1000f);
        // Smoothing must cut the red spread by more than half.
        assertTrue(spread(noisy) < noise / 2);
    }

    /** Standard deviation of the red channel. */
    private static double spread(Bitmap b) {
        double sum = 0, sq = 0;
        int n = b.getWidth() * b.getHeight();
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int v = Color.red(b.getPixel(x, y));
                sum += v;
                sq += v * v;
            }
        }
        // Population variance as the mean of squares minus the squared mean, over all pixels.
        return Math.sqrt(sq / n - (sum / n) * (sum / n));
    }
}
