/*
 * Binds AddAddrActivity's views to its fields. A constructor looks up each field's view by id in a
 * source view and stores it in the activity. unbind then nulls those same twelve fields, so the
 * activity stops holding the views. Both constructors run on the UI thread, and unbind may succeed
 * only once per binding.
 */
package com.telririx.threeidphoto.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telririx.bklib.view.ClearEditText;
import com.telririx.threeidphoto.R;

/**
 * Assigns AddAddrActivity's view fields by id and clears them again in unbind.
 */
public class AddAddrActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound, held until unbind; null means the bindings are already cleared.
   */
  private AddAddrActivity target;

  @UiThread
  public AddAddrActivity_ViewBinding(AddAddrActivity target) {
    // Searches the window's decor view, so the layout must already be set, or every lookup below
    // fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddAddrActivity_ViewBinding(AddAddrActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view is not of the given class;
    // the quoted field name goes into that error message.
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'navTitle'", TextView.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.ibtnBack, "field 'backBtn'", ImageButton.class);
    target.tvAddPreviewName = Utils.findRequiredViewAsType(source, R.id.tvAddPreviewName, "field 'tvAddPreviewName'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.tvMobile = Utils.findRequiredViewAsType(source, R.id.tvMobile, "field 'tvMobile'", TextView.class);
    target.tvCity = Utils.findRequiredViewAsType(source, R.id.tvCity, "field 'tvCity'", TextView.class);
    target.tvAddrDetails = Utils.findRequiredViewAsType(source, R.id.tvAddrDetails, "field 'tvAddrDetails'", TextView.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", ClearEditText.class);
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.etMobile, "field 'etMobile'", ClearEditText.class);
    target.etAddrDetails = Utils.findRequiredViewAsType(source, R.id.etAddrDetails, "field 'etAddrDetails'", ClearEditText.class);
    target.rlSelectCity = Utils.findRequiredViewAsType(source, R.id.rlSelectCity, "field 'rlSelectCity'", RelativeLayout.class);
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.btnSave, "field 'btnSave'", Button.class);
  }

  @Override
  public void unbind() {
    AddAddrActivity target = this.target;
    // A second unbind fails loudly instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its reference first, so any later unbind reaches the check above.
    this.target = null;

    target.navTitle = null;
    target.backBtn = null;
    target.tvAddPreviewName = null;
    target.tvName = null;
    target.tvMobile = null;
    target.tvCity = null;
    target.tvAddrDetails = null;
    target.etName = null;
    target.etMobile = null;
    target.etAddrDetails = null;
    target.rlSelectCity = null;
    target.btnSave = null;
  }
}
