package com.telririx.photolib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Loading, writing and composing ID photos. Every bitmap returned is a new mutable ARGB_8888 one.
 */
public class ImageUtils {
    /** A print sheet is a 6-inch print at 300 dpi, landscape; it grows when the photos need more. */
    private static final int SHEET_W = 1800;
    private static final int SHEET_H = 1200;
    private static final int SHEET_TEXT_H = 80;
    private static final int SHEET_MAX_COLS = 5;
    /** The widest gap between photos on a sheet: 3.5 mm at 300 dpi. */
    private static final int SHEET_GAP = 41;

    /**
     * Decodes the file, scaled down (never up) to fit maxW x maxH; a bound of 0 or less means no
     * bound. Null when the file can't be decoded.
     */
    public static Bitmap loadBitmap(String path, int maxW, int maxH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth, height = options.outHeight;
        if (width <= 0 || height <= 0) return null;
        float fit = 1f;
        if (maxW > 0 && maxH > 0) fit = Math.min(1f, Math.min(maxW * 1f / width, maxH * 1f / height));
        int sample = 1;
        while (sample * 2 <= 1f / fit) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inMutable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || fit >= 1f) return bitmap;
        int w = Math.max(1, Math.round(width * fit));
        int h = Math.max(1, Math.round(height * fit));
        return w == bitmap.getWidth() && h == bitmap.getHeight() ? bitmap : scale(bitmap, w, h);
    }

    /** Writes the bitmap as PNG, making the folder; false when it can't. */
    public static boolean writeFile(String path, Bitmap bitmap) {
        if (path == null || bitmap == null) return false;
        File file = new File(path);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A copy with the text drawn in grey, centred in the bottom band of watermarkH rows (the rows
     * below the face); a quarter of the height when watermarkH is out of range.
     */
    public static Bitmap toWatermark(Bitmap src, String text, int watermarkH) {
        if (src == null) return null;
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth();
        int h = out.getHeight();
        int band = watermarkH > 0 && watermarkH <= h ? watermarkH : h / 4;
        if (TextUtils.isEmpty(text) || band < 4) return out;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x99888888);
        paint.setTextSize(band * 0.4f);
        float textW = paint.measureText(text);
        if (textW > w * 0.9f) {
            paint.setTextSize(paint.getTextSize() * w * 0.9f / textW);
            textW = paint.measureText(text);
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = h - band / 2f - (fm.ascent + fm.descent) / 2f;
        new Canvas(out).drawText(text, (w - textW) / 2f, baseline, paint);
        return out;
    }

    /**
     * One photo of width x height on bgColor: src scaled to the width and set on the bottom edge
     * (a taller src loses its top).
     */
    public static Bitmap generateInchOneBitmap(Bitmap src, int width, int height, int bgColor) {
        if (src == null || width <= 0 || height <= 0) return null;
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(bgColor);
        int h = Math.round(src.getHeight() * width * 1f / src.getWidth());
        canvas.drawBitmap(src, null, new Rect(0, height - h, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /**
     * A white print sheet holding pNum copies of one, each pWidth x pHeight, in a centred grid of
     * at most 5 columns with gap millimetres (at 300 dpi, at most 3.5) between them, and the text
     * in grey below. The grid and the sheet's size are laid out for the widest gap, so sheets of
     * one photo with different gaps share one layout.
     */
    public static Bitmap generateInchsBitmap(Bitmap one, int pWidth, int pHeight, int pNum, float gap, String text) {
        if (one == null || pWidth <= 0 || pHeight <= 0 || pNum <= 0) return null;
        int g = Math.min(SHEET_GAP, Math.round(gap * 300 / 25.4f));
        int maxCols = Math.max(1, Math.min(SHEET_MAX_COLS, (SHEET_W - SHEET_GAP) / (pWidth + SHEET_GAP)));
        int rows = (pNum + maxCols - 1) / maxCols;
        int cols = (pNum + rows - 1) / rows;
        int gridW = cols * pWidth + (cols - 1) * g;
        int gridH = rows * pHeight + (rows - 1) * g;
        int textH = TextUtils.isEmpty(text) ? 0 : SHEET_TEXT_H;
        int sheetW = Math.max(SHEET_W, cols * pWidth + (cols + 1) * SHEET_GAP);
        int sheetH = Math.max(SHEET_H, rows * pHeight + (rows + 1) * SHEET_GAP + textH);
        Bitmap sheet = Bitmap.createBitmap(sheetW, sheetH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sheet);
        canvas.drawColor(0xFFFFFFFF);
        Bitmap photo = one.getWidth() == pWidth && one.getHeight() == pHeight ? one : scale(one, pWidth, pHeight);
        int x0 = (sheetW - gridW) / 2;
        int y0 = (sheetH - textH - gridH) / 2;
        for (int i = 0; i < pNum; i++) {
            canvas.drawBitmap(photo, x0 + (i % cols) * (pWidth + g), y0 + (i / cols) * (pHeight + g), null);
        }
        if (textH > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xFF666666);
            paint.setTextSize(36);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, sheetW / 2f, sheetH - textH / 2f + 12, paint);
        }
        return sheet;
    }

    /** src scaled (filtered) into a new mutable w x h bitmap. */
    public static Bitmap scale(Bitmap src, int w, int h) {
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(src, null, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
