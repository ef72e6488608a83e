/*
 * Binds UserAgreeMentActivity's title, back button, web view and progress bar fields to the layout
 * views by resource ID, and nulls them on unbind. Each lookup throws when its view is missing or
 * of another class.
 */
package com.telririx.threeidphoto.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telririx.threeidphoto.R;

public class UserAgreeMentActivity_ViewBinding implements Unbinder {
  private UserAgreeMentActivity target;

  @UiThread
  public UserAgreeMentActivity_ViewBinding(UserAgreeMentActivity target) {
    // Searches from the window's decor view, which covers the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserAgreeMentActivity_ViewBinding(UserAgreeMentActivity target, View source) {
    this.target = target;

    target.navTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'navTitle'", TextView.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.ibtnBack, "field 'backBtn'", ImageButton.class);
    target.webBrowse = Utils.findRequiredViewAsType(source, R.id.webBrowse, "field 'webBrowse'", WebView.class);
    target.pbCash = Utils.findRequiredViewAsType(source, R.id.pbCash, "field 'pbCash'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserAgreeMentActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls each field so the activity no longer holds the views, the WebView included.
    target.navTitle = null;
    target.backBtn = null;
    target.webBrowse = null;
    target.pbCash = null;
  }
}
