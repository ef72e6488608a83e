/*
 * Connects the search screen's title bar, search box, history and hot-spec sections to fields of
 * its activity, and releases them again. The constructor fills the fields from a root view and
 * unbind nulls them; unbind can succeed only once per instance.
 */
package com.telririx.threeidphoto.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telririx.bklib.view.ClearEditText;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.view.FlowLayout;

public class SearchActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value means the bindings are already cleared.
   */
  private SearchActivity target;

  public SearchActivity_ViewBinding(SearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The lookups check each view's class, so the layout must declare a ClearEditText at etSearch
   * and a FlowLayout at flHistorys and flSpecs, or binding fails with an error naming that field.
   */
  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    target.navTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'navTitle'", TextView.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.ibtnBack, "field 'backBtn'", ImageButton.class);
    target.ibtnSearch = Utils.findRequiredViewAsType(source, R.id.ibtnSearch, "field 'ibtnSearch'", ImageButton.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.etSearch, "field 'etSearch'", ClearEditText.class);
    target.tvHistoryTitle = Utils.findRequiredViewAsType(source, R.id.tvHistoryTitle, "field 'tvHistoryTitle'", TextView.class);
    target.tvHotTitle = Utils.findRequiredViewAsType(source, R.id.tvHotTitle, "field 'tvHotTitle'", TextView.class);
    target.ibtnClearHistory = Utils.findRequiredViewAsType(source, R.id.ibtnClearHistory, "field 'ibtnClearHistory'", ImageButton.class);
    target.flHistorys = Utils.findRequiredViewAsType(source, R.id.flHistorys, "field 'flHistorys'", FlowLayout.class);
    target.flSpecs = Utils.findRequiredViewAsType(source, R.id.flSpecs, "field 'flSpecs'", FlowLayout.class);
    target.llHistory = Utils.findRequiredViewAsType(source, R.id.llHistory, "field 'llHistory'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // The target is cleared before the views are released, so a second unbind throws at the null
    // check.
    SearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Keep this list in step with the constructor's assignments, so that every bound view is
    // released.
    target.navTitle = null;
    target.backBtn = null;
    target.ibtnSearch = null;
    target.etSearch = null;
    target.tvHistoryTitle = null;
    target.tvHotTitle = null;
    target.ibtnClearHistory = null;
    target.flHistorys = null;
    target.flSpecs = null;
    target.llHistory = null;
  }
}
