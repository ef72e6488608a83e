/*
 * Fills each view field of photoInfoActivity by looking its id up under a root view and checking
 * the view's type, and later clears those fields again. The binding keeps the activity it filled
 * until unbind runs. unbind then nulls every bound field and drops the activity, so it can succeed
 * only once.
 */
package com.telririx.threeidphoto.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.indicator.StrategyIndicator;
import com.youth.banner.Banner;

/**
 * Implements Unbinder so whoever holds the binding can release the views without knowing the
 * activity's field list.
 */
public class photoInfoActivity_ViewBinding implements Unbinder {

    private photoInfoActivity target;

    public photoInfoActivity_ViewBinding(photoInfoActivity target) {
        // The one-argument form searches the window's decor view, so the activity's content view
        // must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public photoInfoActivity_ViewBinding(photoInfoActivity target, View sources) {
        this.target = target;

        // Each lookup must find a view with that id and of the given type; otherwise it throws,
        // naming the field in the quoted description.
        target.navTitle = Utils.findRequiredViewAsType(sources, R.id.tvTitle, "field 'navTitle'", TextView.class);
        target.backBtn = Utils.findRequiredViewAsType(sources, R.id.ibtnBack, "field 'backBtn'", ImageButton.class);
        target.infoTitle = Utils.findRequiredViewAsType(sources, R.id.infoTitle, "field 'infoTitle'", TextView.class);
        target.ephotoImg = Utils.findRequiredViewAsType(sources, R.id.ePhoto, "field 'ephotoImg'", ImageView.class);
        target.typeSettingImg = Utils.findRequiredViewAsType(sources, R.id.ivTypesetting, "field 'typeSettingImg'", ImageView.class);
        target.inchDetail = Utils.findRequiredViewAsType(sources, R.id.inchTitleDetail, "field 'inchDetail'", TextView.class);
        target.pxDetail = Utils.findRequiredViewAsType(sources, R.id.pxTitleDetail, "field 'pxDetail'", TextView.class);
        target.rpDetail = Utils.findRequiredViewAsType(sources, R.id.rpTitleDetail, "field 'rpDetail'", TextView.class);
        target.llBgs = Utils.findRequiredViewAsType(sources, R.id.llBgs, "field 'llBgs'", LinearLayout.class);
        target.fileSizeText = Utils.findRequiredViewAsType(sources, R.id.tvFileSize, "field 'fileSizeText'", TextView.class);
        target.bannerStrategy = Utils.findRequiredViewAsType(sources, R.id.bannerStrategy, "field 'bannerStrategy'", Banner.class);
        target.indicator = Utils.findRequiredViewAsType(sources, R.id.indicator, "field 'indicator'", StrategyIndicator.class);
        target.rlAlbumSelect = Utils.findRequiredViewAsType(sources, R.id.rlAlbumSelect, "field 'rlAlbumSelect'", RelativeLayout.class);
        target.rlAlbumCamera = Utils.findRequiredViewAsType(sources, R.id.rlAlbumCamera, "field 'rlAlbumCamera'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        photoInfoActivity target = this.target;
        // A second unbind call throws here, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Each bound field is reset to null, so the activity no longer holds references to these
        // views after unbinding.
        target.navTitle = null;
        target.backBtn = null;
        target.infoTitle = null;
        target.ephotoImg = null;
        target.typeSettingImg = null;
        target.inchDetail = null;
        target.pxDetail = null;
        target.rpDetail = null;
        target.llBgs = null;
        target.fileSizeText = null;
        target.bannerStrategy = null;
        target.indicator = null;
        target.rlAlbumSelect = null;
        target.rlAlbumCamera = null;
    }
}
