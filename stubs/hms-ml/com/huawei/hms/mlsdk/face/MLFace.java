// Stand-in for Huawei ML Kit (com.huawei.hms.mlsdk), written for this project: a face box with its
// outlines, plain fields only so that Gson can write it.
package com.huawei.hms.mlsdk.face;

import android.graphics.PointF;

import java.util.List;

public class MLFace {
    private float x;
    private float y;
    private float width;
    private float height;
    private List<MLFaceShape> faceShapeList;

    public MLFace(float x, float y, float width, float height, List<MLFaceShape> faceShapeList) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.faceShapeList = faceShapeList;
    }

    /** Top-left corner of the face box. */
    public PointF getCoordinatePoint() {
        return new PointF(x, y);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** The shape of the given type (MLFaceShape.TYPE_*), or null when the face has none. */
    public MLFaceShape getFaceShape(int type) {
        if (faceShapeList != null) {
            for (MLFaceShape shape : faceShapeList) {
                if (shape.getFaceShapeType() == type) return shape;
            }
        }
        return null;
    }
}
