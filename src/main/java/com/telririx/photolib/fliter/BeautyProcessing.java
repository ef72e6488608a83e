package com.telririx.photolib.fliter;

import android.graphics.Bitmap;

/**
 * Skin whitening and smoothing. Both work in place on a mutable bitmap and leave alpha as it is.
 */
public class BeautyProcessing {
    private static volatile BeautyProcessing instance;

    public static BeautyProcessing getInstance() {
        if (instance == null) {
            synchronized (BeautyProcessing.class) {
                if (instance == null) instance = new BeautyProcessing();
            }
        }
        return instance;
    }

    /**
     * Brightens every channel on a log curve v' = 255 log(1 + (b - 1) v / 255) / log b with
     * b = 1 + level (level 0..10; 0 changes nothing). Black and white stay put.
     */
    public void handleWhiteSkin(Bitmap bitmap, float level) {
        if (bitmap == null || level <= 0) return;
        double beta = 1 + level;
        int[] curve = new int[256];
        for (int v = 0; v < 256; v++) {
            curve[v] = (int) Math.round(255 * Math.log(1 + (beta - 1) * v / 255) / Math.log(beta));
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            px[i] = (c & 0xFF000000) | curve[(c >> 16) & 255] << 16 | curve[(c >> 8) & 255] << 8 | curve[c & 255];
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
    }

    /**
     * Edge-keeping smoothing (a local-statistics filter): each channel moves towards its window
     * mean by noise / (noise + local variance), so flat skin loses its grain while edges, whose
     * variance is high, keep theirs. level 0..1000 sets the window radius (1..5) and the noise
     * level (standard deviation level / 20). Transparent pixels stay as they are.
     */
    public void handleSmooth(Bitmap bitmap, float level) {
        if (bitmap == null || level <= 0) return;
        int radius = 1 + Math.round(Math.min(level, 1000) / 250f);
        float noise = (level / 40f) * (level / 40f);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        int[] out = px.clone();
        float[] v = new float[w * h];
        float[] sq = new float[w * h];
        for (int shift = 0; shift <= 16; shift += 8) {
            for (int i = 0; i < px.length; i++) {
                v[i] = (px[i] >> shift) & 255;
                sq[i] = v[i] * v[i];
            }
            float[] mean = boxMean(v, w, h, radius);
            float[] meanSq = boxMean(sq, w, h, radius);
            for (int i = 0; i < px.length; i++) {
                if (px[i] >>> 24 == 0) continue;
                float var = Math.max(0, meanSq[i] - mean[i] * mean[i]);
                float keep = var / (var + noise);
                int c = Math.round(mean[i] + keep * (v[i] - mean[i]));
                c = Math.max(0, Math.min(255, c));
                out[i] = (out[i] & ~(255 << shift)) | c << shift;
            }
        }
        bitmap.setPixels(out, 0, w, 0, 0, w, h);
    }

    /** Mean over the (2r+1)^2 window, cut at the edges; rows then columns. */
    private static float[] boxMean(float[] src, int w, int h, int r) {
        float[] rows = new float[w * h];
        float[] out = new float[w * h];
        double[] sum = new double[Math.max(w, h) + 1];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) sum[x + 1] = sum[x] + src[y * w + x];
            for (int x = 0; x < w; x++) {
                int a = Math.max(0, x - r), b = Math.min(w - 1, x + r);
                rows[y * w + x] = (float) ((sum[b + 1] - sum[a]) / (b - a + 1));
            }
        }
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) sum[y + 1] = sum[y] + rows[y * w + x];
            for (int y = 0; y < h; y++) {
                int a = Math.max(0, y - r), b = Math.min(h - 1, y + r);
                out[y * w + x] = (float) ((sum[b + 1] - sum[a]) / (b - a + 1));
            }
        }
        return out;
    }
}
