/*
 * Connects the order print details screen's views to fields of its activity, and later releases
 * them. The constructor finds each view by resource id under a root view and stores it in the
 * matching activity field. unbind sets those same fields back to null so the activity stops
 * holding the views. The constructor must run before unbind, and unbind works only once per
 * instance: a second call finds the target already cleared and throws.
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

public class OrderPrintDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind runs; once it is null, the bindings count as cleared.
   */
  private OrderPrintDetailsActivity target;

  /**
   * Uses the window's decor view as the root for every lookup, so the activity's window and
   * content views must already exist when this runs.
   */
  public OrderPrintDetailsActivity_ViewBinding(OrderPrintDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup requires the view to exist under source and to be an instance of the given class.
   * The quoted text names the field in the error raised when either check fails, so a layout
   * missing one of these ids stops binding at that line.
   */
  public OrderPrintDetailsActivity_ViewBinding(OrderPrintDetailsActivity target, View source) {
    this.target = target;

    target.navTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'navTitle'", TextView.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.ibtnBack, "field 'backBtn'", ImageButton.class);
    target.nameAndMobileText = Utils.findRequiredViewAsType(source, R.id.tvNameAndMobile, "field 'nameAndMobileText'", TextView.class);
    target.detailsAddrText = Utils.findRequiredViewAsType(source, R.id.tvDetailsAddr, "field 'detailsAddrText'", TextView.class);
    target.idphotoImg = Utils.findRequiredViewAsType(source, R.id.ivIdphoto, "field 'idphotoImg'", ImageView.class);
    target.idphotoNameText = Utils.findRequiredViewAsType(source, R.id.tvIdphotoName, "field 'idphotoNameText'", TextView.class);
    target.idphotoSpcesText = Utils.findRequiredViewAsType(source, R.id.tvIdphotoSpces, "field 'idphotoSpcesText'", TextView.class);
    target.idphotoPriceText = Utils.findRequiredViewAsType(source, R.id.tvIdphotoPrice, "field 'idphotoPriceText'", TextView.class);
    target.idphotoTypeText = Utils.findRequiredViewAsType(source, R.id.tvIdphotoType, "field 'idphotoTypeText'", TextView.class);
    // The reduce and plus buttons and the count text are only stored here; no click listeners are
    // attached, so any behaviour on them must be set up by the activity.
    target.ibtnReduce = Utils.findRequiredViewAsType(source, R.id.ibtnReduce, "field 'ibtnReduce'", ImageButton.class);
    target.typeNumText = Utils.findRequiredViewAsType(source, R.id.tvTypeNum, "field 'typeNumText'", TextView.class);
    target.ibtnPlus = Utils.findRequiredViewAsType(source, R.id.ibtnPlus, "field 'ibtnPlus'", ImageButton.class);
    target.rlIdphotoContainer = Utils.findRequiredViewAsType(source, R.id.rlIdphotoContainer, "field 'rlIdphotoContainer'", RelativeLayout.class);
    target.totalPriceText = Utils.findRequiredViewAsType(source, R.id.tvTotal, "field 'totalPriceText'", TextView.class);
    target.orderTitleText = Utils.findRequiredViewAsType(source, R.id.tvOrderTitle, "field 'orderTitleText'", TextView.class);
    target.orderNoText = Utils.findRequiredViewAsType(source, R.id.tvOrderNo, "field 'orderNoText'", TextView.class);
    target.orderTimeText = Utils.findRequiredViewAsType(source, R.id.tvOrderTime, "field 'orderTimeText'", TextView.class);
    target.preTotalText = Utils.findRequiredViewAsType(source, R.id.tvPreTotal, "field 'preTotalText'", TextView.class);
    target.alterAddrText = Utils.findRequiredViewAsType(source, R.id.tvAlterAddr, "field 'alterAddrText'", TextView.class);
    target.cancelOrderText = Utils.findRequiredViewAsType(source, R.id.tvCancelOrder, "field 'cancelOrderText'", TextView.class);
    // The field name PayActionText, with its capital P, appears here and again in unbind, so
    // renaming the activity field means changing both places.
    target.PayActionText = Utils.findRequiredViewAsType(source, R.id.tvPay, "field 'PayActionText'", TextView.class);
    target.tvSeeExpress = Utils.findRequiredViewAsType(source, R.id.tvSeeExpress, "field 'tvSeeExpress'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is cleared before the views are released, so a
    // repeated call fails at the null check instead of clearing the activity twice.
    OrderPrintDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // This list must match the constructor's assignments one for one; a field bound above but not
    // nulled here would keep its view reachable after unbind.
    target.navTitle = null;
    target.backBtn = null;
    target.nameAndMobileText = null;
    target.detailsAddrText = null;
    target.idphotoImg = null;
    target.idphotoNameText = null;
    target.idphotoSpcesText = null;
    target.idphotoPriceText = null;
    target.idphotoTypeText = null;
    target.ibtnReduce = null;
    target.typeNumText = null;
    target.ibtnPlus = null;
    target.rlIdphotoContainer = null;
    target.totalPriceText = null;
    target.orderTitleText = null;
    target.orderNoText = null;
    target.orderTimeText = null;
    target.preTotalText = null;
    target.alterAddrText = null;
    target.cancelOrderText = null;
    target.PayActionText = null;
    target.tvSeeExpress = null;
  }
}
