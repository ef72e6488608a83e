/*
 * Connects the custom camera screen's view fields, including the CameraView, to its layout and
 * clears them on unbind. Each lookup is by layout ID and requires that view to exist with the
 * expected type.
 */
package com.telririx.threeidphoto.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.otaliastudios.cameraview.CameraView;
import com.telririx.threeidphoto.R;

public class idPhotoCustomCameraActivity_ViewBinding implements Unbinder {
    private idPhotoCustomCameraActivity target;

    public idPhotoCustomCameraActivity_ViewBinding(idPhotoCustomCameraActivity target) {
        // The decor view is the search root, so any view in the activity window can be found.
        this(target, target.getWindow().getDecorView());
    }

    public idPhotoCustomCameraActivity_ViewBinding(idPhotoCustomCameraActivity target, View source) {
        this.target = target;

        // A missing ID or wrong view type throws at once, with the quoted field name in the
        // message.
        target.camera = Utils.findRequiredViewAsType(source, R.id.camera, "field 'camera'", CameraView.class);
        target.closeBtn = Utils.findRequiredViewAsType(source, R.id.ibtnClose, "field 'closeBtn'", ImageButton.class);
        target.cameraTitle = Utils.findRequiredViewAsType(source, R.id.tvCameraTitle, "field 'cameraTitle'", TextView.class);
        target.flashBtn = Utils.findRequiredViewAsType(source, R.id.ibtnFlash, "field 'flashBtn'", ImageButton.class);
        target.albumBtn = Utils.findRequiredViewAsType(source, R.id.ivAlbum, "field 'albumBtn'", ImageView.class);
        target.takePhotoBtn = Utils.findRequiredViewAsType(source, R.id.ivCamera, "field 'takePhotoBtn'", ImageView.class);
        target.changeCameraBtn = Utils.findRequiredViewAsType(source, R.id.ivSwitch, "field 'changeCameraBtn'", ImageView.class);
    }

    @Override
    public void unbind() {
        idPhotoCustomCameraActivity target = this.target;
        // Calling unbind twice throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the views be released even while the activity object itself is
        // still reachable.
        target.camera = null;
        target.closeBtn = null;
        target.cameraTitle = null;
        target.flashBtn = null;
        target.albumBtn = null;
        target.takePhotoBtn = null;
        target.changeCameraBtn = null;
    }
}
