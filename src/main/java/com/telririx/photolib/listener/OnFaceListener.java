package com.telririx.photolib.listener;

import android.graphics.Bitmap;

import com.huawei.hms.mlsdk.face.MLFace;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;

import java.util.List;

/**
 * Results of PhotoProcessing, always delivered on the main thread.
 */
public interface OnFaceListener {
    /** faces is null when no face was found; success is false when the analysis failed. */
    void onFaceAnalyzer(List<MLFace> faces, boolean success);

    void onPeopleMatting(MLImageSegmentation segmentation, boolean success);

    /**
     * bitmap: the crop; watermarkBitmap: a watermarked copy, or null without watermark text.
     * width, height: the crop's size; watermarkH: the rows below the face box (where the
     * watermark goes); faceTop: the face box's top row in the crop.
     */
    void onPeopleCrop(Bitmap bitmap, Bitmap watermarkBitmap, int width, int height, int watermarkH, int faceTop, boolean success);

    /** false: the crop can't hold the face. */
    void onAppropriate(boolean ok);
}
