/*
 * Finds IdphotoListsActivity's annotated view fields by id in a view tree, checking each view's
 * class, and sets them back to null in unbind.
 */
package com.telririx.threeidphoto.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.view.EmptyView;

public class IdphotoListsActivity_ViewBinding implements Unbinder {
  private IdphotoListsActivity target;

  @UiThread
  public IdphotoListsActivity_ViewBinding(IdphotoListsActivity target) {
    // Searches from the decor view, so the layout must be set before binding; a missing id or a
    // wrong view class throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IdphotoListsActivity_ViewBinding(IdphotoListsActivity target, View source) {
    this.target = target;

    target.navTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'navTitle'", TextView.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.ibtnBack, "field 'backBtn'", ImageButton.class);
    target.rlSearch = Utils.findRequiredViewAsType(source, R.id.rlSearch, "field 'rlSearch'", RelativeLayout.class);
    target.tvSearch = Utils.findRequiredViewAsType(source, R.id.tvSearch, "field 'tvSearch'", TextView.class);
    target.recyclerIdphotos = Utils.findRequiredViewAsType(source, R.id.recyclerIdphotos, "field 'recyclerIdphotos'", RecyclerView.class);
    target.llMain = Utils.findRequiredViewAsType(source, R.id.llMain, "field 'llMain'", LinearLayout.class);
    // EmptyView is the app's own view class, so the layout element with this id must be of that
    // type.
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", EmptyView.class);
  }

  @Override
  public void unbind() {
    IdphotoListsActivity target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the same fields the constructor assigned; keep both lists in step when a binding is
    // added or removed.
    target.navTitle = null;
    target.backBtn = null;
    target.rlSearch = null;
    target.tvSearch = null;
    target.recyclerIdphotos = null;
    target.llMain = null;
    target.emptyView = null;
  }
}
