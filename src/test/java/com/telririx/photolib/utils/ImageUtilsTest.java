/*
 * Runs ImageUtils under Robolectric with native graphics, so the tests read back real pixels and
 * compare them exactly with Color constants. The tests write and reload a PNG, check that a
 * watermark changes only a band at the bottom, set a cut-out on a background colour, and lay
 * several copies of a photo on a sheet with a caption. The grid and redRuns helpers count red
 * photo blocks along one row and one column, so two sheets can be compared by their layout alone.
 */
package com.telririx.photolib.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {
    /**
     * Gives each test a new directory. The PNG test writes into its subdirectory "a", which does
     * not exist yet, and asserts success, so writeFile has to create the parent directory.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * ARGB_8888 keeps each colour exact, which the getPixel equality checks depend on.
     */
    private static Bitmap filled(int w, int h, int colour) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        return b;
    }

    @Test
    public void writesPngAndLoadsItScaledToFit() throws Exception {
        String path = tmp.getRoot() + "/a/b.png";
        assertTrue(ImageUtils.writeFile(path, filled(400, 300, Color.RED)));
        // Fitting 400×300 into 200×200 scales by 0.5 from the wider side and gives 200×150 with
        // the aspect kept, so (100, 75) is the centre pixel.
        Bitmap back = ImageUtils.loadBitmap(path, 200, 200);
        assertEquals(200, back.getWidth());
        assertEquals(150, back.getHeight());
        assertEquals(Color.RED, back.getPixel(100, 75));
        // A file that does not exist gives null, not an exception.
        assertNull(ImageUtils.loadBitmap(new File(tmp.getRoot(), "none.png").getPath(), 200, 200));
    }

    @Test
    public void watermarkChangesOnlyTheBandBelowTheFace() {
        Bitmap src = filled(300, 400, Color.BLUE);
        // The source is 300×400 and 100 is passed in. The loop below requires every changed pixel
        // to lie at y >= 300, the last 100 rows, and more than 100 pixels must change, so
        // something is actually drawn there.
        Bitmap marked = ImageUtils.toWatermark(src, "SAMPLE", 100);
        int changed = 0;
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 300; x++) {
                if (marked.getPixel(x, y) != src.getPixel(x, y)) {
                    changed++;
                    assertTrue(y >= 300);
                }
            }
        }
        assertTrue(changed > 100);
    }

    @Test
    public void onePhotoIsSetOnTheBackgroundColour() {
        // The cut starts fully transparent, with a red block over x 30–69 and y 40–139. The output
        // is twice the size, so the corners must show the blue background, and (100, 200) traces
        // back to about (50, 100), inside the red block.
        Bitmap cut = Bitmap.createBitmap(100, 140, Bitmap.Config.ARGB_8888);
        for (int y = 40; y < 140; y++) {
            for (int x = 30; x < 70; x++) cut.setPixel(x, y, Color.RED);
        }
        Bitmap one = ImageUtils.generateInchOneBitmap(cut, 200, 280, Color.BLUE);
        assertEquals(200, one.getWidth());
        assertEquals(280, one.getHeight());
        assertEquals(Color.BLUE, one.getPixel(5, 5));
        assertEquals(Color.BLUE, one.getPixel(195, 275));
        assertEquals(Color.RED, one.getPixel(100, 200));
    }

    @Test
    public void sheetHoldsPNumPhotosAndTheTextInOneLayoutWhateverTheGap() {
        // Eight 295×413 photos go on the sheet. The red count must equal exactly 8 × 295 × 413, so
        // no photo may be clipped or overlap another. Pixels that are neither red nor white, such
        // as those from the caption, must number more than 50.
        Bitmap sheet = ImageUtils.generateInchsBitmap(filled(295, 413, Color.RED), 295, 413, 8, 2f, "TEXT");
        int red = 0, grey = 0;
        for (int y = 0; y < sheet.getHeight(); y++) {
            for (int x = 0; x < sheet.getWidth(); x++) {
                int c = sheet.getPixel(x, y);
                if (c == Color.RED) red++;
                else if (c != Color.WHITE) grey++;
            }
        }
        assertEquals(8 * 295 * 413, red);
        assertTrue(grey > 50);

        // The same photo size and count with gaps of 3.5 and 2 must give sheets of equal size with
        // the same number of columns and rows.
        Bitmap shown = ImageUtils.generateInchsBitmap(filled(413, 579, Color.RED), 413, 579, 4, 3.5f, "TEXT");
        Bitmap printed = ImageUtils.generateInchsBitmap(filled(413, 579, Color.RED), 413, 579, 4, 2f, "TEXT");
        assertEquals(shown.getWidth(), printed.getWidth());
        assertEquals(shown.getHeight(), printed.getHeight());
        assertArrayEquals(grid(shown), grid(printed));
    }

    /** Columns and rows of red photos on a sheet, counted through the first photo. */
    private static int[] grid(Bitmap sheet) {
        // Scans pixels in row-major order as one linear index until it finds the first red one.
        // first % width is its column and first / width is its row, and runs are then counted
        // along that row and that column.
        int first = 0;
        while (sheet.getPixel(first % sheet.getWidth(), first / sheet.getWidth()) != Color.RED) first++;
        return new int[]{redRuns(sheet, 0, first / sheet.getWidth(), 1, 0), redRuns(sheet, first % sheet.getWidth(), 0, 0, 1)};
    }

    /**
     * Walks from (x, y) in steps of (dx, dy) until it leaves the sheet and counts each change from
     * a non-red pixel to a red one. Two photos count separately only when a non-red gap lies
     * between them.
     */
    private static int redRuns(Bitmap sheet, int x, int y, int dx, int dy) {
        int runs = 0;
        boolean inside = false;
        for (; x < sheet.getWidth() && y < sheet.getHeight(); x += dx, y += dy) {
            boolean red = sheet.getPixel(x, y) == Color.RED;
            if (red && !inside) runs++;
            inside = red;
        }
        return runs;
    }
}
