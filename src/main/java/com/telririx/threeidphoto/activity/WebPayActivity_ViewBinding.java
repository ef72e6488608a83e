/*
 * Wires the four views of WebPayActivity's layout into its fields and clears them again on unbind.
 * The one-argument constructor searches the activity's window decor view, so the layout must
 * already be set. Each lookup fails with an exception naming the field if its id is missing or
 * belongs to a view of another type.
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

public class WebPayActivity_ViewBinding implements Unbinder {
  private WebPayActivity target;

  @UiThread
  public WebPayActivity_ViewBinding(WebPayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebPayActivity_ViewBinding(WebPayActivity target, View source) {
    this.target = target;

    target.navTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'navTitle'", TextView.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.ibtnBack, "field 'backBtn'", ImageButton.class);
    target.webPay = Utils.findRequiredViewAsType(source, R.id.webPay, "field 'webPay'", WebView.class);
    target.pbCash = Utils.findRequiredViewAsType(source, R.id.pbCash, "field 'pbCash'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebPayActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navTitle = null;
    target.backBtn = null;
    target.webPay = null;
    target.pbCash = null;
  }
}
