/*
 * Looks up the fourteen views that ceshishopInfo marks with BindView, stores them straight into
 * its package-private fields, and nulls them all on unbind. ButterKnife.bind in initViews creates
 * this class. The one-argument constructor reads from the window decor view, so it works only
 * after setContentView has inflated the layout.
 */
package com.telririx.threeidphoto.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.indicator.StrategyIndicator;
import com.youth.banner.Banner;

public class ceshishopInfo_ViewBinding implements Unbinder {
  private ceshishopInfo target;

  @UiThread
  public ceshishopInfo_ViewBinding(ceshishopInfo target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ceshishopInfo_ViewBinding(ceshishopInfo target, View source) {
    this.target = target;

    target.navTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'navTitle'", TextView.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.ibtnBack, "field 'backBtn'", ImageButton.class);
    target.infoTitle = Utils.findRequiredViewAsType(source, R.id.infoTitle, "field 'infoTitle'", TextView.class);
    target.ephotoImg = Utils.findRequiredViewAsType(source, R.id.ePhoto, "field 'ephotoImg'", ImageView.class);
    target.typeSettingImg = Utils.findRequiredViewAsType(source, R.id.ivTypesetting, "field 'typeSettingImg'", ImageView.class);
    target.inchDetail = Utils.findRequiredViewAsType(source, R.id.inchTitleDetail, "field 'inchDetail'", TextView.class);
    target.pxDetail = Utils.findRequiredViewAsType(source, R.id.pxTitleDetail, "field 'pxDetail'", TextView.class);
    target.rpDetail = Utils.findRequiredViewAsType(source, R.id.rpTitleDetail, "field 'rpDetail'", TextView.class);
    target.llBgs = Utils.findRequiredViewAsType(source, R.id.llBgs, "field 'llBgs'", LinearLayout.class);
    target.fileSizeText = Utils.findRequiredViewAsType(source, R.id.tvFileSize, "field 'fileSizeText'", TextView.class);
    target.bannerStrategy = Utils.findRequiredViewAsType(source, R.id.bannerStrategy, "field 'bannerStrategy'", Banner.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", StrategyIndicator.class);
    target.rlAlbumSelect = Utils.findRequiredViewAsType(source, R.id.rlAlbumSelect, "field 'rlAlbumSelect'", RelativeLayout.class);
    target.rlAlbumCamera = Utils.findRequiredViewAsType(source, R.id.rlAlbumCamera, "field 'rlAlbumCamera'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ceshishopInfo target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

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
