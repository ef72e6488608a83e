/*
 * Binds OrderPayActivity's nine view fields from the window or a given view and clears them on
 * unbind.
 */
package com.telririx.threeidphoto.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telririx.threeidphoto.R;

public class OrderPayActivity_ViewBinding implements Unbinder {
    private OrderPayActivity target;

    public OrderPayActivity_ViewBinding(OrderPayActivity target) {
        // Without a source view, lookups search the window's decor view, so setContentView must
        // already have run.
        this(target, target.getWindow().getDecorView());
    }

    public OrderPayActivity_ViewBinding(OrderPayActivity target, View source) {
        this.target = target;

        // Each lookup fails when the id is missing or of another type, and the quoted field name
        // goes into the error message.
        target.navTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'navTitle'", TextView.class);
        target.backBtn = Utils.findRequiredViewAsType(source, R.id.ibtnBack, "field 'backBtn'", ImageButton.class);
        target.tvPayWay = Utils.findRequiredViewAsType(source, R.id.tvPayWay, "field 'tvPayWay'", TextView.class);
        target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvTotal, "field 'tvTotal'", TextView.class);
        target.rlAlipay = Utils.findRequiredViewAsType(source, R.id.rlAlipay, "field 'rlAlipay'", RelativeLayout.class);
        target.rlWxpay = Utils.findRequiredViewAsType(source, R.id.rlWxpay, "field 'rlWxpay'", RelativeLayout.class);
        target.ivSelectAlipay = Utils.findRequiredViewAsType(source, R.id.ivSelectAlipay, "field 'ivSelectAlipay'", ImageView.class);
        target.ivSelectWxpay = Utils.findRequiredViewAsType(source, R.id.ivSelectWxpay, "field 'ivSelectWxpay'", ImageView.class);
        target.btnOrder = Utils.findRequiredViewAsType(source, R.id.btnOrder, "field 'btnOrder'", Button.class);
    }

    @Override
    public void unbind() {
        OrderPayActivity target = this.target;
        // A second unbind throws. Otherwise the target is dropped first and then every field is
        // nulled, so nothing holds the views after teardown.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.navTitle = null;
        target.backBtn = null;
        target.tvPayWay = null;
        target.tvTotal = null;
        target.rlAlipay = null;
        target.rlWxpay = null;
        target.ivSelectAlipay = null;
        target.ivSelectWxpay = null;
        target.btnOrder = null;
    }
}
