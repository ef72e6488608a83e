/*
 * Binds the ID-photo save and print screen's views into fields of an IdphotoSavePrintActivity
 * through ButterKnife lookups, and unbind sets them back to null.
 */
package com.telririx.threeidphoto.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telririx.threeidphoto.R;

public class IdphotoSavePrintActivity_ViewBinding implements Unbinder {
  private IdphotoSavePrintActivity target;

  /**
   * Searches from the activity window's decor view, so the activity's layout must already be set
   * when this runs.
   */
  public IdphotoSavePrintActivity_ViewBinding(IdphotoSavePrintActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup throws when its id is absent under source or the view has another class, so a
   * layout missing any of these eight ids fails here.
   */
  public IdphotoSavePrintActivity_ViewBinding(IdphotoSavePrintActivity target, View source) {
    this.target = target;

    target.tvBackEdit = Utils.findRequiredViewAsType(source, R.id.tvBackEdit, "field 'tvBackEdit'", TextView.class);
    target.llPrint = Utils.findRequiredViewAsType(source, R.id.llPrint, "field 'llPrint'", LinearLayout.class);
    target.llSave = Utils.findRequiredViewAsType(source, R.id.llSave, "field 'llSave'", LinearLayout.class);
    // Looked up without a type check, so viewStatus stays a plain View.
    target.viewStatus = Utils.findRequiredView(source, R.id.viewStatus, "field 'viewStatus'");
    target.idphotoImg = Utils.findRequiredViewAsType(source, R.id.ivIdphoto, "field 'idphotoImg'", ImageView.class);
    target.rlIdPhoto = Utils.findRequiredViewAsType(source, R.id.rlIdPhoto, "field 'rlIdPhoto'", RelativeLayout.class);
    target.tvSave = Utils.findRequiredViewAsType(source, R.id.tvSave, "field 'tvSave'", TextView.class);
    target.tvPrint = Utils.findRequiredViewAsType(source, R.id.tvPrint, "field 'tvPrint'", TextView.class);
  }

  @Override
  public void unbind() {
    IdphotoSavePrintActivity target = this.target;
    // Clearing target before the fields makes a second unbind call fail with this exception
    // instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBackEdit = null;
    target.llPrint = null;
    target.llSave = null;
    target.viewStatus = null;
    target.idphotoImg = null;
    target.rlIdPhoto = null;
    target.tvSave = null;
    target.tvPrint = null;
  }
}
