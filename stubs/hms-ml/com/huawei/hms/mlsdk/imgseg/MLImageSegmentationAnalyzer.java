// Stand-in for Huawei ML Kit (com.huawei.hms.mlsdk), written for this project: portrait segmentation
// for a subject before a plain background, computed from the pixels it is given.
package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;

public class MLImageSegmentationAnalyzer {
    /** Largest channel difference (alpha included) at which a pixel still counts as background. */
    private static final int TOLERANCE = 48;

    /**
     * The background is the border's most common colour and every pixel of that colour joined to
     * the border; everything else (holes inside the subject too) is the subject.
     */
    public MLImageSegmentation analyseFrame(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        int bg = borderColour(px, w, h);
        byte[] masks = new byte[w * h];
        java.util.Arrays.fill(masks, (byte) 1);
        int[] stack = new int[w * h];
        int sp = 0;
        for (int i : border(w, h)) {
            if (masks[i] == 1 && like(px[i], bg)) {
                masks[i] = 0;
                stack[sp++] = i;
            }
        }
        while (sp > 0) {
            int i = stack[--sp];
            int x = i % w, y = i / w;
            int[] next = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, y > 0 ? i - w : -1, y < h - 1 ? i + w : -1};
            for (int n : next) {
                if (n >= 0 && masks[n] == 1 && like(px[n], bg)) {
                    masks[n] = 0;
                    stack[sp++] = n;
                }
            }
        }
        for (int i = 0; i < w * h; i++) {
            if (masks[i] == 0) px[i] = 0;
        }
        Bitmap foreground = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        foreground.setPixels(px, 0, w, 0, 0, w, h);
        return new MLImageSegmentation(masks, foreground);
    }

    /** Mean of the border pixels in the most common colour bucket (8 levels a channel). */
    private static int borderColour(int[] px, int w, int h) {
        int[] count = new int[4096];
        for (int pass = 0; pass < 2; pass++) {
            int best = 0;
            for (int k = 1; k < 4096; k++) if (count[k] > count[best]) best = k;
            long a = 0, r = 0, g = 0, b = 0, n = 0;
            for (int i : border(w, h)) {
                int c = px[i];
                int key = ((c >>> 29) << 9) | (((c >> 21) & 7) << 6) | (((c >> 13) & 7) << 3) | ((c >> 5) & 7);
                if (pass == 0) {
                    count[key]++;
                } else if (key == best) {
                    a += c >>> 24; r += (c >> 16) & 255; g += (c >> 8) & 255; b += c & 255; n++;
                }
            }
            if (pass == 1 && n > 0) {
                return (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
            }
        }
        return 0;
    }

    /** Indexes of the border pixels (corners may repeat). */
    private static int[] border(int w, int h) {
        int[] idx = new int[2 * w + 2 * h];
        int n = 0;
        for (int x = 0; x < w; x++) {
            idx[n++] = x;
            idx[n++] = (h - 1) * w + x;
        }
        for (int y = 0; y < h; y++) {
            idx[n++] = y * w;
            idx[n++] = y * w + w - 1;
        }
        return idx;
    }

    private static boolean like(int c, int ref) {
        int ca = c >>> 24, ra = ref >>> 24;
        if (ca < 32 && ra < 32) return true;
        int d = Math.max(Math.abs(ca - ra), Math.abs(((c >> 16) & 255) - ((ref >> 16) & 255)));
        d = Math.max(d, Math.abs(((c >> 8) & 255) - ((ref >> 8) & 255)));
        d = Math.max(d, Math.abs((c & 255) - (ref & 255)));
        return d <= TOLERANCE;
    }
}
