package com.telririx.photolib.fliter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.hms.mlsdk.common.MLPosition;
import com.huawei.hms.mlsdk.face.MLFace;
import com.huawei.hms.mlsdk.face.MLFaceAnalyzer;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;
import com.telririx.photolib.listener.OnFaceListener;
import com.telririx.photolib.listener.OnFlipListener;
import com.telririx.photolib.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Face analysis, matting, cropping and the face-shape effects. The asynchronous methods run on
 * one worker thread and report to the most recently registered OnFaceListener on the main thread.
 */
public class PhotoProcessing {
    /** In a crop the face box takes this share of the height, with HEADROOM of it above. */
    private static final float FACE_SHARE = 0.6f;
    private static final float HEADROOM = 0.1f;

    private static volatile PhotoProcessing instance;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "photo-processing");
        t.setDaemon(true);
        return t;
    });
    private volatile OnFaceListener listener;

    private interface Report {
        void to(OnFaceListener listener);
    }

    public static PhotoProcessing getInstance() {
        if (instance == null) {
            synchronized (PhotoProcessing.class) {
                if (instance == null) instance = new PhotoProcessing();
            }
        }
        return instance;
    }

    /** Registers the caller as the listener when it is an OnFaceListener. */
    public static PhotoProcessing getInstance(Context context) {
        PhotoProcessing processing = getInstance();
        if (context instanceof OnFaceListener) processing.listener = (OnFaceListener) context;
        return processing;
    }

    /** Reports onFaceAnalyzer(faces, true), faces null when there is none. */
    public void analyzerFace(Bitmap bitmap) {
        work(() -> {
            List<MLFace> faces = new MLFaceAnalyzer().analyseFrame(bitmap);
            List<MLFace> found = faces.isEmpty() ? null : faces;
            report(l -> l.onFaceAnalyzer(found, true));
        }, l -> l.onFaceAnalyzer(null, false));
    }

    /** Reports onPeopleMatting with the person on a transparent background. */
    public void mattingPeople(Bitmap bitmap) {
        work(() -> {
            MLImageSegmentation segmentation = new MLImageSegmentationAnalyzer().analyseFrame(bitmap);
            report(l -> l.onPeopleMatting(segmentation, true));
        }, l -> l.onPeopleMatting(null, false));
    }

    /**
     * Crops src around the face to height / width = cutScale, at src's own scale, and reports
     * onPeopleCrop (see there for the ints), or onAppropriate(false) when the crop can't hold the
     * face.
     */
    public void cropPeople(Bitmap src, MLFace face, float cutScale, String watermarkText) {
        work(() -> {
            Rect rect = cropRect(src, face, cutScale);
            if (rect == null) {
                report(l -> l.onAppropriate(false));
                return;
            }
            deliverCrop(src, face, rect, rect.width(), rect.height(), watermarkText, false);
        }, PhotoProcessing::cropFailed);
    }

    /** As cropPeople, to exactly pWidth x pHeight pixels, mirrored when flip. */
    public void cropBitmap(Bitmap src, MLFace face, int pWidth, int pHeight, String watermarkText, boolean flip) {
        work(() -> {
            Rect rect = pWidth > 0 ? cropRect(src, face, pHeight / (float) pWidth) : null;
            if (rect == null) {
                report(l -> l.onAppropriate(false));
                return;
            }
            deliverCrop(src, face, rect, pWidth, pHeight, watermarkText, flip);
        }, PhotoProcessing::cropFailed);
    }

    /** Reports a horizontally mirrored copy to the given listener on the main thread. */
    public void flipBitmap(Bitmap bitmap, OnFlipListener flipListener) {
        worker.execute(() -> {
            Bitmap flipped = null;
            try {
                flipped = flip(bitmap);
            } catch (Exception e) {
            }
            Bitmap result = flipped;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (flipListener == null) return;
                if (result != null) flipListener.onSuccess(result);
                else flipListener.onFail();
            });
        });
    }

    /**
     * Pulls the cheeks and jaw towards the face's middle, by up to level % of the face width
     * (level 0..8; 0 returns bitmap as it is), most at the cheeks. Only pixels within a quarter
     * face width of the contour points move.
     */
    public Bitmap slimFace(Bitmap bitmap, List<MLPosition> leftContour, List<MLPosition> rightContour, int level) {
        if (bitmap == null || level <= 0 || leftContour == null || rightContour == null) return bitmap;
        List<MLPosition> all = new ArrayList<>(leftContour);
        all.addAll(rightContour);
        if (all.isEmpty()) return bitmap;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (MLPosition p : all) {
            minX = Math.min(minX, p.getX());
            maxX = Math.max(maxX, p.getX());
            minY = Math.min(minY, p.getY());
            maxY = Math.max(maxY, p.getY());
        }
        float half = Math.max(1, (maxX - minX) / 2);
        float cx = (minX + maxX) / 2;
        float radius = Math.max(2, half / 2);
        float push = half * 2 * Math.min(level, 8) / 100f;
        List<float[]> moves = new ArrayList<>();
        for (MLPosition p : all) {
            // Strongest at the cheeks, nothing at the temples and at the chin.
            float t = (p.getY() - minY) / Math.max(1, maxY - minY);
            float along = t <= 0.2f ? 0 : (float) Math.sin(Math.PI * (t - 0.2f) / 0.8f);
            if (along > 0) moves.add(new float[]{p.getX(), p.getY(), push * along * (cx - p.getX()) / half});
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        int[] out = px.clone();
        int x0 = Math.max(0, (int) (minX - radius)), x1 = Math.min(w - 1, (int) (maxX + radius) + 1);
        int y0 = Math.max(0, (int) (minY - radius)), y1 = Math.min(h - 1, (int) (maxY + radius) + 1);
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                float weights = 0, shift = 0;
                for (float[] m : moves) {
                    float d2 = ((x - m[0]) * (x - m[0]) + (y - m[1]) * (y - m[1])) / (radius * radius);
                    if (d2 >= 1) continue;
                    float wgt = (1 - d2) * (1 - d2);
                    weights += wgt;
                    shift += wgt * m[2];
                }
                if (shift != 0) out[y * w + x] = sample(px, w, h, x - shift / Math.max(1, weights), y);
            }
        }
        return fromPixels(out, w, h);
    }

    /**
     * Bulges each eye: within its radius a pixel takes the colour from nearer the centre, by up to
     * strength / 10 (at most half) at the centre, fading to nothing at the radius.
     */
    public Bitmap magnifyEyes(Bitmap bitmap, Point leftEye, Point rightEye, int leftRadius, int rightRadius, float strength) {
        if (bitmap == null || strength <= 0) return bitmap;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        int[] out = px.clone();
        float amount = Math.min(0.5f, strength / 10f);
        bulge(px, out, w, h, leftEye, leftRadius, amount);
        bulge(px, out, w, h, rightEye, rightRadius, amount);
        return fromPixels(out, w, h);
    }

    private static void bulge(int[] px, int[] out, int w, int h, Point c, int radius, float amount) {
        if (c == null || radius <= 0) return;
        for (int y = Math.max(0, c.y - radius); y <= Math.min(h - 1, c.y + radius); y++) {
            for (int x = Math.max(0, c.x - radius); x <= Math.min(w - 1, c.x + radius); x++) {
                float d2 = ((x - c.x) * (x - c.x) + (y - c.y) * (y - c.y)) / (float) (radius * radius);
                if (d2 >= 1) continue;
                float k = 1 - amount * (1 - d2);
                out[y * w + x] = sample(px, w, h, c.x + (x - c.x) * k, c.y + (y - c.y) * k);
            }
        }
    }

    /**
     * The crop in src pixels: the face box takes FACE_SHARE of the height with HEADROOM above it,
     * centred on the face, shrunk to fit src and moved inside it. Null when the face doesn't fit.
     */
    private static Rect cropRect(Bitmap src, MLFace face, float ratio) {
        if (!(ratio > 0)) return null;
        PointF at = face.getCoordinatePoint();
        float fw = face.getWidth(), fh = face.getHeight();
        float ch = fh / FACE_SHARE, cw = ch / ratio;
        float fit = Math.min(1f, Math.min(src.getWidth() / cw, src.getHeight() / ch));
        ch *= fit;
        cw *= fit;
        float left = Math.max(0, Math.min(src.getWidth() - cw, at.x + fw / 2 - cw / 2));
        float top = Math.max(0, Math.min(src.getHeight() - ch, at.y - ch * HEADROOM));
        RectF crop = new RectF(left, top, left + cw, top + ch);
        crop.inset(-0.5f, -0.5f);
        if (!crop.contains(new RectF(at.x, at.y, at.x + fw, at.y + fh))) return null;
        int l = Math.round(left), t = Math.round(top);
        return new Rect(l, t, Math.min(src.getWidth(), l + Math.max(1, Math.round(cw))),
                Math.min(src.getHeight(), t + Math.max(1, Math.round(ch))));
    }

    /**
     * Ints reported: the crop's width and height, watermarkH (its rows below the face box) and the
     * face box's top row in it.
     */
    private void deliverCrop(Bitmap src, MLFace face, Rect rect, int width, int height, String text, boolean flip) {
        Bitmap cut = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(cut).drawBitmap(src, rect, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        Bitmap crop = flip ? flip(cut) : cut;
        float scale = height / (float) rect.height();
        float y = face.getCoordinatePoint().y;
        int faceTop = Math.round((y - rect.top) * scale);
        int watermarkH = Math.max(0, height - Math.round((y + face.getHeight() - rect.top) * scale));
        Bitmap marked = TextUtils.isEmpty(text) ? null : ImageUtils.toWatermark(crop, text, watermarkH);
        report(l -> l.onPeopleCrop(crop, marked, width, height, watermarkH, faceTop, true));
    }

    private static void cropFailed(OnFaceListener l) {
        l.onPeopleCrop(null, null, 0, 0, 0, 0, false);
    }

    private void work(Runnable job, Report failure) {
        worker.execute(() -> {
            try {
                job.run();
            } catch (Exception e) {
                report(failure);
            }
        });
    }

    private void report(Report report) {
        new Handler(Looper.getMainLooper()).post(() -> {
            OnFaceListener l = listener;
            if (l != null) report.to(l);
        });
    }

    private static Bitmap flip(Bitmap src) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.scale(-1, 1, src.getWidth() / 2f, 0);
        canvas.drawBitmap(src, 0, 0, null);
        return out;
    }

    private static Bitmap fromPixels(int[] px, int w, int h) {
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /** Bilinear sample of ARGB pixels, clamped at the edges. */
    private static int sample(int[] px, int w, int h, float x, float y) {
        x = Math.max(0, Math.min(w - 1, x));
        y = Math.max(0, Math.min(h - 1, y));
        int x0 = (int) x, y0 = (int) y, x1 = Math.min(w - 1, x0 + 1), y1 = Math.min(h - 1, y0 + 1);
        float fx = x - x0, fy = y - y0;
        int c00 = px[y0 * w + x0], c10 = px[y0 * w + x1], c01 = px[y1 * w + x0], c11 = px[y1 * w + x1];
        int result = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            float top = ((c00 >>> shift) & 255) * (1 - fx) + ((c10 >>> shift) & 255) * fx;
            float bottom = ((c01 >>> shift) & 255) * (1 - fx) + ((c11 >>> shift) & 255) * fx;
            result |= Math.round(top * (1 - fy) + bottom * fy) << shift;
        }
        return result;
    }
}
