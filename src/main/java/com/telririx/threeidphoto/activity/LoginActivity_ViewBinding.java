/*
 * Fills the login screen's nine view fields on a LoginActivity from ButterKnife lookups and sets
 * them back to null in unbind. ButterKnife.bind(this) in LoginActivity.initViews creates this
 * binding, and setListener and onClick then rely on the fields it fills.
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

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Searches from the window's decor view, so it only works after the activity's layout has been
   * set, as LoginActivity.setContentView does.
   */
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Any id missing from the layout, or bound to a view of another class, makes its lookup throw,
   * so LoginActivity never sees a null view field once binding succeeds.
   */
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.navTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'navTitle'", TextView.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.ibtnBack, "field 'backBtn'", ImageButton.class);
    target.loginTitle = Utils.findRequiredViewAsType(source, R.id.tvLoginTitle, "field 'loginTitle'", TextView.class);
    target.WXlogin = Utils.findRequiredViewAsType(source, R.id.rlWX, "field 'WXlogin'", RelativeLayout.class);
    target.QQlogin = Utils.findRequiredViewAsType(source, R.id.rlQQ, "field 'QQlogin'", RelativeLayout.class);
    target.llUserAgree = Utils.findRequiredViewAsType(source, R.id.llUserAgree, "field 'llUserAgree'", LinearLayout.class);
    target.userAgreeImg = Utils.findRequiredViewAsType(source, R.id.ivUserAgree, "field 'userAgreeImg'", ImageView.class);
    target.protocolText = Utils.findRequiredViewAsType(source, R.id.tvProtocol, "field 'protocolText'", TextView.class);
    target.privacyText = Utils.findRequiredViewAsType(source, R.id.tvPrivacy, "field 'privacyText'", TextView.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second call finds target already null and throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.backBtn = null;
    target.loginTitle = null;
    target.WXlogin = null;
    target.QQlogin = null;
    target.llUserAgree = null;
    target.userAgreeImg = null;
    target.protocolText = null;
    target.privacyText = null;
  }
}
