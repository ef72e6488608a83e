// Stand-in for Huawei ML Kit (com.huawei.hms.mlsdk), written for this project: a segmentation result.
package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;

public class MLImageSegmentation {
    private final byte[] masks;
    private final Bitmap foreground;

    public MLImageSegmentation(byte[] masks, Bitmap foreground) {
        this.masks = masks;
        this.foreground = foreground;
    }

    /** One byte per pixel, row by row: 1 for the subject, 0 for the background. */
    public byte[] getMasks() {
        return masks;
    }

    /** The image with the background made transparent. */
    public Bitmap getForeground() {
        return foreground;
    }
}
