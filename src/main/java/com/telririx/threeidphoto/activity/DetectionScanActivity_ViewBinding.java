/*
 * Looks up each bound view of DetectionScanActivity by id in a source view, by default the
 * window's decor view, and stores it in the matching field. unbind clears the same fields.
 */
package com.telririx.threeidphoto.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.view.CameraProgressView;

public class DetectionScanActivity_ViewBinding implements Unbinder {
    private DetectionScanActivity target;

    public DetectionScanActivity_ViewBinding(DetectionScanActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public DetectionScanActivity_ViewBinding(DetectionScanActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view has another type, so a
        // layout lacking one of these ids fails here.
        target.cameraProgress =  Utils.findRequiredViewAsType(source, R.id.cameraProgress, "field 'cameraProgress'", CameraProgressView.class);
        target.cameraScanImg = Utils.findRequiredViewAsType(source, R.id.ivCameraScan, "field 'cameraScanImg'", ImageView.class);
        target.headerPhotoImg = Utils.findRequiredViewAsType(source, R.id.ivPhoto, "field 'headerPhotoImg'", ImageView.class);
        target.closeBtn = Utils.findRequiredViewAsType(source, R.id.ibtnClose, "field 'closeBtn'", ImageButton.class);
        target.scanResultText = Utils.findRequiredViewAsType(source, R.id.tvHandleResult, "field 'scanResultText'", TextView.class);
        target.rlPhoto = Utils.findRequiredViewAsType(source, R.id.rlPhoto, "field 'rlPhoto'", RelativeLayout.class);
        // viewStatus is kept as a plain View, so no type is checked.
        target.viewStatus = Utils.findRequiredView(source, R.id.viewStatus, "field 'viewStatus'");
    }

    @Override
    public void unbind() {
        DetectionScanActivity target = this.target;
        // A second unbind throws, since the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cameraProgress = null;
        target.cameraScanImg = null;
        target.headerPhotoImg = null;
        target.closeBtn = null;
        target.scanResultText = null;
        target.rlPhoto = null;
        target.viewStatus = null;
    }
}
