/*
 * Fills the print screen's eighteen view fields from a view tree by id, then sets them back to
 * null on unbind. Construction does every lookup at once in a fixed order, and unbind may run only
 * once afterwards. The target's fields are written directly, so they must be visible from this
 * package.
 */
package com.telririx.threeidphoto.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telririx.threeidphoto.R;

/**
 * Assigns IdphotoPrintActivity's view fields by id and clears them again in unbind.
 */
public class IdphotoPrintActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity from construction until unbind; null afterwards marks the binding as spent.
   */
  private IdphotoPrintActivity target;

  @UiThread
  public IdphotoPrintActivity_ViewBinding(IdphotoPrintActivity target) {
    // Searches the window's decor view, so it only works after setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * source may be any view whose tree holds these ids, not only the decor view.
   */
  @UiThread
  public IdphotoPrintActivity_ViewBinding(IdphotoPrintActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, naming the
    // field in the message.
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.ibtnBack, "field 'backBtn'", ImageButton.class);
    // Several fields are named apart from their ids (navTitle reads tvTitle, backBtn reads
    // ibtnBack), so renaming an id in the layout means changing the id here, not the field.
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'navTitle'", TextView.class);
    target.rlAddAddr = Utils.findRequiredViewAsType(source, R.id.rlAddAddr, "field 'rlAddAddr'", RelativeLayout.class);
    target.rlAddr = Utils.findRequiredViewAsType(source, R.id.rlAddr, "field 'rlAddr'", RelativeLayout.class);
    target.tvNameAndMobile = Utils.findRequiredViewAsType(source, R.id.tvNameAndMobile, "field 'tvNameAndMobile'", TextView.class);
    target.tvDetailsAddr = Utils.findRequiredViewAsType(source, R.id.tvDetailsAddr, "field 'tvDetailsAddr'", TextView.class);
    // Lookups run in order, so a throw here leaves the fields above set and this one and those
    // below untouched.
    target.ivIdphoto = Utils.findRequiredViewAsType(source, R.id.ivIdphoto, "field 'ivIdphoto'", ImageView.class);
    target.rlIdphotoContainer = Utils.findRequiredViewAsType(source, R.id.rlIdphotoContainer, "field 'rlIdphotoContainer'", RelativeLayout.class);
    target.tvIdphotoName = Utils.findRequiredViewAsType(source, R.id.tvIdphotoName, "field 'tvIdphotoName'", TextView.class);
    target.tvIdphotoSpces = Utils.findRequiredViewAsType(source, R.id.tvIdphotoSpces, "field 'tvIdphotoSpces'", TextView.class);
    target.tvIdphotoType = Utils.findRequiredViewAsType(source, R.id.tvIdphotoType, "field 'tvIdphotoType'", TextView.class);
    target.tvTypeNum = Utils.findRequiredViewAsType(source, R.id.tvTypeNum, "field 'tvTypeNum'", TextView.class);
    target.ibtnReduce = Utils.findRequiredViewAsType(source, R.id.ibtnReduce, "field 'ibtnReduce'", ImageButton.class);
    target.ibtnPlus = Utils.findRequiredViewAsType(source, R.id.ibtnPlus, "field 'ibtnPlus'", ImageButton.class);
    target.tvIdphotoPrice = Utils.findRequiredViewAsType(source, R.id.tvIdphotoPrice, "field 'tvIdphotoPrice'", TextView.class);
    target.tvPreTotal = Utils.findRequiredViewAsType(source, R.id.tvPreTotal, "field 'tvPreTotal'", TextView.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvTotal, "field 'tvTotal'", TextView.class);
    target.tvSubmitPrint = Utils.findRequiredViewAsType(source, R.id.tvSubmitPrint, "field 'tvSubmitPrint'", TextView.class);
  }

  /**
   * Only the fields are cleared; the views themselves and any listeners set on them are left as
   * they are.
   */
  @Override
  public void unbind() {
    IdphotoPrintActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a second unbind hits the exception above instead of passing
    // silently.
    this.target = null;

    // From here on, activity code that reads these fields gets null, so it must not run once
    // unbind has been called.
    target.backBtn = null;
    target.navTitle = null;
    target.rlAddAddr = null;
    target.rlAddr = null;
    target.tvNameAndMobile = null;
    target.tvDetailsAddr = null;
    target.ivIdphoto = null;
    target.rlIdphotoContainer = null;
    target.tvIdphotoName = null;
    target.tvIdphotoSpces = null;
    target.tvIdphotoType = null;
    target.tvTypeNum = null;
    target.ibtnReduce = null;
    target.ibtnPlus = null;
    target.tvIdphotoPrice = null;
    target.tvPreTotal = null;
    target.tvTotal = null;
    // The fields nulled here match the constructor's list one for one. A field added there must be
    // added here too, or it keeps its view after unbind.
    target.tvSubmitPrint = null;
  }
}
