/*
 * Wires AccoutManagerActivity's annotated fields to views by id, and clears them again on unbind.
 * Each lookup goes through ButterKnife's findRequiredViewAsType, which throws naming the field
 * when an id is absent or of the wrong type, so the layout must hold all nine ids. The instance
 * keeps the target only until unbind, after which a second unbind throws IllegalStateException.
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

public class AccoutManagerActivity_ViewBinding implements Unbinder {
  private AccoutManagerActivity target;

  /**
   * Searches the window's decor view, so the activity's content view must already be set before
   * this constructor runs.
   */
  public AccoutManagerActivity_ViewBinding(AccoutManagerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AccoutManagerActivity_ViewBinding(AccoutManagerActivity target, View source) {
    this.target = target;

    target.navTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'navTitle'", TextView.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.ibtnBack, "field 'backBtn'", ImageButton.class);
    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.tvAvatar, "field 'userAvatar'", TextView.class);
    target.userAvatarImg = Utils.findRequiredViewAsType(source, R.id.ivAvatar, "field 'userAvatarImg'", ImageView.class);
    target.userNickTitle = Utils.findRequiredViewAsType(source, R.id.tvNickTitle, "field 'userNickTitle'", TextView.class);
    target.userNickName = Utils.findRequiredViewAsType(source, R.id.tvNickName, "field 'userNickName'", TextView.class);
    target.rlMobile = Utils.findRequiredViewAsType(source, R.id.rlMobile, "field 'rlMobile'", RelativeLayout.class);
    target.tvMobileTitle = Utils.findRequiredViewAsType(source, R.id.tvMobileTitle, "field 'tvMobileTitle'", TextView.class);
    target.tvMobile = Utils.findRequiredViewAsType(source, R.id.tvMobile, "field 'tvMobile'", TextView.class);
  }

  @Override
  public void unbind() {
    AccoutManagerActivity target = this.target;
    // target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the activity's references to the views, so none of them may be
    // used after unbind.
    target.navTitle = null;
    target.backBtn = null;
    target.userAvatar = null;
    target.userAvatarImg = null;
    target.userNickTitle = null;
    target.userNickName = null;
    target.rlMobile = null;
    target.tvMobileTitle = null;
    target.tvMobile = null;
  }
}
