/*
 * Binds OrderPhotoDetailsActivity's 21 view fields from its layout and nulls them on unbind. This
 * covers the navigation bar, the photo and type images, the pricing rows, the multi-background
 * option and the order info and action texts.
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

public class OrderPhotoDetailsActivity_ViewBinding implements Unbinder {
    private OrderPhotoDetailsActivity target;

    public OrderPhotoDetailsActivity_ViewBinding(OrderPhotoDetailsActivity target) {
        // Without a source view, lookups search the window's decor view, so the activity's content
        // must already be set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    public OrderPhotoDetailsActivity_ViewBinding(OrderPhotoDetailsActivity target, View source) {
        // The target is kept so that unbind can clear the same fields later.
        this.target = target;

        // findRequiredViewAsType fails when the id is absent or not of the given class, so every
        // one of these ids must exist in the inflated layout with a matching widget type.
        target.navTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'navTitle'", TextView.class);
        target.backBtn = Utils.findRequiredViewAsType(source, R.id.ibtnBack, "field 'backBtn'", ImageButton.class);
        target.idphotoTitle = Utils.findRequiredViewAsType(source, R.id.tvIdphotoName, "field 'idphotoTitle'", TextView.class);
        target.rlIdPhoto = Utils.findRequiredViewAsType(source, R.id.rlIdPhoto, "field 'rlIdPhoto'", RelativeLayout.class);
        target.idPhotoImg = Utils.findRequiredViewAsType(source, R.id.ivIdPhoto, "field 'idPhotoImg'", ImageView.class);
        // The photo area and the type photo area each bind a container together with its image.
        target.rlTypePhoto = Utils.findRequiredViewAsType(source, R.id.rlTypePhoto, "field 'rlTypePhoto'", RelativeLayout.class);
        target.idTypePhotoImg = Utils.findRequiredViewAsType(source, R.id.ivTypePhoto, "field 'idTypePhotoImg'", ImageView.class);
        target.tvSpecs = Utils.findRequiredViewAsType(source, R.id.tvSpecs, "field 'tvSpecs'", TextView.class);
        target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tvPrice, "field 'tvPrice'", TextView.class);
        target.tvSubtotal = Utils.findRequiredViewAsType(source, R.id.tvSubtotal, "field 'tvSubtotal'", TextView.class);
        // The multi-background group binds its title, container, subtotal, price, selection icon
        // and a text labelled as a see action.
        target.tvMultiBgTitle = Utils.findRequiredViewAsType(source, R.id.tvMultiBgTitle, "field 'tvMultiBgTitle'", TextView.class);
        target.llMultiBg = Utils.findRequiredViewAsType(source, R.id.llMultiBg, "field 'llMultiBg'", LinearLayout.class);
        target.tvMultiSubtotal = Utils.findRequiredViewAsType(source, R.id.tvMultiSubtotal, "field 'tvMultiSubtotal'", TextView.class);
        target.tvMultiPrice = Utils.findRequiredViewAsType(source, R.id.tvMultiPrice, "field 'tvMultiPrice'", TextView.class);
        target.ivSelectMultiBg = Utils.findRequiredViewAsType(source, R.id.ivSelectMultiBg, "field 'ivSelectMultiBg'", ImageView.class);
        target.tvMultiSee = Utils.findRequiredViewAsType(source, R.id.tvMultiSee, "field 'tvMultiSee'", TextView.class);
        // The order info and action group binds the title, number and time texts and the cancel
        // and pay-and-save texts.
        target.orderTitleText = Utils.findRequiredViewAsType(source, R.id.tvOrderTitle, "field 'orderTitleText'", TextView.class);
        target.orderNoText = Utils.findRequiredViewAsType(source, R.id.tvOrderNo, "field 'orderNoText'", TextView.class);
        target.orderTimeText = Utils.findRequiredViewAsType(source, R.id.tvOrderTime, "field 'orderTimeText'", TextView.class);
        target.cancelOrder = Utils.findRequiredViewAsType(source, R.id.tvCancelOrder, "field 'cancelOrder'", TextView.class);
        target.tvPayAndSave = Utils.findRequiredViewAsType(source, R.id.tvPayAndSave, "field 'tvPayAndSave'", TextView.class);
    }

    @Override
    public void unbind() {
        OrderPhotoDetailsActivity target = this.target;
        // Calling unbind twice throws, because the first call leaves target null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The same 21 fields set in the constructor are nulled here, so the activity holds no
        // views after unbinding.
        target.navTitle = null;
        target.backBtn = null;
        target.idphotoTitle = null;
        target.rlIdPhoto = null;
        target.idPhotoImg = null;
        target.rlTypePhoto = null;
        target.idTypePhotoImg = null;
        target.tvSpecs = null;
        target.tvPrice = null;
        target.tvSubtotal = null;
        target.tvMultiBgTitle = null;
        target.llMultiBg = null;
        target.tvMultiSubtotal = null;
        target.tvMultiPrice = null;
        target.ivSelectMultiBg = null;
        target.tvMultiSee = null;
        target.orderTitleText = null;
        target.orderNoText = null;
        target.orderTimeText = null;
        target.cancelOrder = null;
        target.tvPayAndSave = null;
    }
}
