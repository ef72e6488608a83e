/*
 * ButterKnife view binding for personalActivity. The constructors fill its eleven @BindView fields
 * from a view tree, and unbind clears them again. ButterKnife.bind(this) in personalActivity's
 * initViews creates it.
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

public class personalActivity_ViewBinding implements Unbinder {
  private personalActivity target;

  public personalActivity_ViewBinding(personalActivity target) {
    // With no explicit root, views are searched from the activity window's decor view, so the
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public personalActivity_ViewBinding(personalActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if its id is missing from source or the
    // view has another type, so the layout and the fields must match.
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'navTitle'", TextView.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.ibtnBack, "field 'backBtn'", ImageButton.class);
    target.rlUserInfo = Utils.findRequiredViewAsType(source, R.id.rlUserInfo, "field 'rlUserInfo'", RelativeLayout.class);
    target.userAvatarImg = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'userAvatarImg'", ImageView.class);
    target.userNickNameText = Utils.findRequiredViewAsType(source, R.id.tvNickName, "field 'userNickNameText'", TextView.class);
    target.userMobileText = Utils.findRequiredViewAsType(source, R.id.tvMobile, "field 'userMobileText'", TextView.class);
    target.accountText = Utils.findRequiredViewAsType(source, R.id.tvAccount, "field 'accountText'", TextView.class);
    target.tvOrder = Utils.findRequiredViewAsType(source, R.id.tvOrder, "field 'tvOrder'", TextView.class);
    target.tvCustomer = Utils.findRequiredViewAsType(source, R.id.tvCustomer, "field 'tvCustomer'", TextView.class);
    target.tvFeedback = Utils.findRequiredViewAsType(source, R.id.tvFeedback, "field 'tvFeedback'", TextView.class);
    target.tvSetting = Utils.findRequiredViewAsType(source, R.id.tvSetting, "field 'tvSetting'", TextView.class);
  }

  @Override
  public void unbind() {
    personalActivity target = this.target;
    // A second unbind throws instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are nulled, so the binding no longer holds
    // the activity.
    this.target = null;

    target.navTitle = null;
    target.backBtn = null;
    target.rlUserInfo = null;
    target.userAvatarImg = null;
    target.userNickNameText = null;
    target.userMobileText = null;
    target.accountText = null;
    target.tvOrder = null;
    target.tvCustomer = null;
    target.tvFeedback = null;
    target.tvSetting = null;
  }
}
