// Stand-in for Huawei ML Kit (com.huawei.hms.mlsdk), written for this project: face analysis for
// people before a plain background, computed from the pixels it is given.
package com.huawei.hms.mlsdk.face;

import android.graphics.Bitmap;

import com.huawei.hms.mlsdk.common.MLPosition;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MLFaceAnalyzer {
    private static final int CONTOUR_SIDE = 24;
    private static final int EYE_POINTS = 16;

    /**
     * One face per separate subject (a joined region of the segmentation), left to right; an
     * empty list when there is none. The face box is the subject's head.
     */
    public List<MLFace> analyseFrame(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        byte[] masks = new MLImageSegmentationAnalyzer().analyseFrame(bitmap).getMasks();
        int[] labels = new int[w * h];
        int[] stack = new int[w * h];
        List<Integer> sizes = new ArrayList<>();
        sizes.add(0);
        for (int i = 0; i < w * h; i++) {
            if (masks[i] == 0 || labels[i] != 0) continue;
            int label = sizes.size(), size = 0, sp = 0;
            labels[i] = label;
            stack[sp++] = i;
            while (sp > 0) {
                int j = stack[--sp];
                size++;
                int x = j % w, y = j / w;
                int[] next = {x > 0 ? j - 1 : -1, x < w - 1 ? j + 1 : -1, y > 0 ? j - w : -1, y < h - 1 ? j + w : -1};
                for (int n : next) {
                    if (n >= 0 && masks[n] == 1 && labels[n] == 0) {
                        labels[n] = label;
                        stack[sp++] = n;
                    }
                }
            }
            sizes.add(size);
        }
        // Specks smaller than a quarter percent of the picture are not subjects.
        int minSize = Math.max(16, w * h / 400);
        int[] kept = new int[sizes.size()];
        List<int[][]> rows = new ArrayList<>();
        for (int l = 1; l < sizes.size(); l++) {
            kept[l] = -1;
            if (sizes.get(l) >= minSize) {
                int[][] r = new int[2][h];
                Arrays.fill(r[0], Integer.MAX_VALUE);
                Arrays.fill(r[1], -1);
                kept[l] = rows.size();
                rows.add(r);
            }
        }
        for (int i = 0; i < w * h; i++) {
            if (labels[i] == 0 || kept[labels[i]] < 0) continue;
            int[][] r = rows.get(kept[labels[i]]);
            int x = i % w, y = i / w;
            r[0][y] = Math.min(r[0][y], x);
            r[1][y] = Math.max(r[1][y], x);
        }
        List<MLFace> faces = new ArrayList<>();
        for (int[][] r : rows) faces.add(head(r[0], r[1]));
        Collections.sort(faces, (a, b) -> Float.compare(a.getCoordinatePoint().x, b.getCoordinatePoint().x));
        return faces;
    }

    /**
     * The head is the subject's top down to the neck: it ends at the narrowest row below the
     * head's widest one, once the subject widens again to the shoulders, or at 1.5 head widths.
     */
    private static MLFace head(int[] minX, int[] maxX) {
        int top = 0;
        while (maxX[top] < 0) top++;
        int end = maxX.length - 1;
        while (maxX[end] < 0) end--;
        int headW = 0, neckY = -1, neckW = Integer.MAX_VALUE;
        for (int y = top; y <= end; y++) {
            if (maxX[y] < 0) continue;
            int rw = maxX[y] - minX[y] + 1;
            // Shoulders: the subject widens again after the neck, or jumps wide with no neck.
            boolean shoulders = neckY >= 0 ? rw > neckW + Math.max(2, neckW / 5)
                    : headW > 0 && y - top > headW * 0.5f && rw > headW * 1.3f;
            if (shoulders) {
                end = neckY >= 0 ? neckY : y - 1;
                break;
            }
            if (neckY < 0 && rw >= headW) {
                headW = rw;
            } else if (rw < neckW) {
                neckW = rw;
                neckY = y;
            }
            if (y - top + 1 >= headW * 1.5f) {
                end = y;
                break;
            }
        }
        int left = Integer.MAX_VALUE, right = -1;
        for (int y = top; y <= end; y++) {
            if (maxX[y] < 0) continue;
            left = Math.min(left, minX[y]);
            right = Math.max(right, maxX[y]);
        }
        float x0 = left, y0 = top, fw = right - left + 1, fh = end - top + 1;
        List<MLFaceShape> shapes = new ArrayList<>();
        shapes.add(new MLFaceShape(MLFaceShape.TYPE_FACE, contour(x0, y0, fw, fh)));
        shapes.add(new MLFaceShape(MLFaceShape.TYPE_LEFT_EYE, eye(x0 + fw * 0.3f, y0 + fh * 0.45f, fw * 0.09f, fh * 0.04f)));
        shapes.add(new MLFaceShape(MLFaceShape.TYPE_RIGHT_EYE, eye(x0 + fw * 0.7f, y0 + fh * 0.45f, fw * 0.09f, fh * 0.04f)));
        return new MLFace(x0, y0, fw, fh, shapes);
    }

    /**
     * A U along the box's outline: down the left side and along the bottom to the middle, then on
     * the mirrored path up the right side; CONTOUR_SIDE points each half.
     */
    private static List<MLPosition> contour(float x0, float y0, float fw, float fh) {
        float length = fh + fw / 2;
        List<MLPosition> left = new ArrayList<>();
        List<MLPosition> right = new ArrayList<>();
        for (int i = 0; i < CONTOUR_SIDE; i++) {
            float t = length * i / CONTOUR_SIDE;
            float x = t <= fh ? x0 : x0 + t - fh;
            float y = t <= fh ? y0 + t : y0 + fh;
            left.add(new MLPosition(x, y));
            right.add(0, new MLPosition(2 * x0 + fw - 1 - x, y));
        }
        left.addAll(right);
        return left;
    }

    private static List<MLPosition> eye(float cx, float cy, float rx, float ry) {
        List<MLPosition> points = new ArrayList<>();
        for (int i = 0; i < EYE_POINTS; i++) {
            double a = 2 * Math.PI * i / EYE_POINTS;
            points.add(new MLPosition(cx + rx * (float) Math.cos(a), cy + ry * (float) Math.sin(a)));
        }
        return points;
    }
}
