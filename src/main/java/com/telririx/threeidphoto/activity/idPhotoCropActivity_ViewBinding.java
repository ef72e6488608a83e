/*
 * Connects the crop screen's view fields to the views in its layout and clears them again when
 * unbinding. Each field is looked up by its layout ID and must be present with the expected type.
 */
package com.telririx.threeidphoto.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telririx.threeidphoto.R;

public class idPhotoCropActivity_ViewBinding implements Unbinder {
    private idPhotoCropActivity target;

    public idPhotoCropActivity_ViewBinding(idPhotoCropActivity target) {
        // Uses the window's decor view as the root, so views are found anywhere in the activity's
        // content.
        this(target, target.getWindow().getDecorView());
    }

    public idPhotoCropActivity_ViewBinding(idPhotoCropActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the ID is missing or the view has another type. The
        // quoted field name appears in that error.
        target.navTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'navTitle'", TextView.class);
        target.backBtn = Utils.findRequiredViewAsType(source, R.id.ibtnBack, "field 'backBtn'", ImageButton.class);
        target.rightBtnText = Utils.findRequiredViewAsType(source, R.id.tvRightBtn, "field 'rightBtnText'", TextView.class);
        target.llInchs = Utils.findRequiredViewAsType(source, R.id.llInchs, "field 'llInchs'", LinearLayout.class);
        target.tvReset = Utils.findRequiredViewAsType(source, R.id.tvReset, "field 'tvReset'", TextView.class);
        target.tvFlip = Utils.findRequiredViewAsType(source, R.id.tvFlip, "field 'tvFlip'", TextView.class);
        target.ivIdphoto = Utils.findRequiredViewAsType(source, R.id.ivIdphoto, "field 'ivIdphoto'", ImageView.class);
    }

    @Override
    public void unbind() {
        idPhotoCropActivity target = this.target;
        // A second unbind call fails here instead of running again silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The binding drops its own reference before it clears the activity's fields.
        this.target = null;

        target.navTitle = null;
        target.backBtn = null;
        target.rightBtnText = null;
        target.llInchs = null;
        target.tvReset = null;
        target.tvFlip = null;
        target.ivIdphoto = null;
    }
}
