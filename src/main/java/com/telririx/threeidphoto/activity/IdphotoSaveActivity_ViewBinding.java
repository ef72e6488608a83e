/*
 * Looks up the save screen's twenty-three view fields in one pass when constructed, and clears the
 * same twenty-three, in the same order, when unbound. The first constructor hands the decor view
 * to the second, which does all the work, and unbind is valid once per binding. Fields are
 * assigned straight on the target, so each must be reachable from this package.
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

/**
 * Binds the view fields of IdphotoSaveActivity by id, from the preview and multi-background rows
 * to the totals and the save button. unbind nulls them all again.
 */
public class IdphotoSaveActivity_ViewBinding implements Unbinder {
    /**
     * Set once by the constructor and cleared by unbind; its null state is what makes a second
     * unbind fail.
     */
    private IdphotoSaveActivity target;

    /**
     * Used to search the activity's whole window; it leaves every lookup to the two-argument
     * constructor.
     */
    public IdphotoSaveActivity_ViewBinding(IdphotoSaveActivity target) {
        // Searches the window's decor view, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * source may be any view whose tree holds all twenty-three ids; a missing one aborts
     * construction part-way.
     */
    public IdphotoSaveActivity_ViewBinding(IdphotoSaveActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from the layout or the view has another type.
        target.tvSave = Utils.findRequiredViewAsType(source, R.id.tvSave, "field 'tvSave'", TextView.class);
        target.backBtn = Utils.findRequiredViewAsType(source, R.id.ibtnBack, "field 'backBtn'", ImageButton.class);
        target.navTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'navTitle'", TextView.class);
        target.rlIdPhoto = Utils.findRequiredViewAsType(source, R.id.rlIdPhoto, "field 'rlIdPhoto'", RelativeLayout.class);
        target.ivIdPhoto = Utils.findRequiredViewAsType(source, R.id.ivIdPhoto, "field 'ivIdPhoto'", ImageView.class);
        // inchTx and RpTx are bound to info_inch and info_rp, so searching the layout for the
        // field names finds nothing.
        target.inchTx = Utils.findRequiredViewAsType(source, R.id.info_inch, "field 'inchTx'", TextView.class);
        target.RpTx = Utils.findRequiredViewAsType(source, R.id.info_rp, "field 'RpTx'", TextView.class);
        // A throw at any lookup leaves the fields above it set and the rest as they were, and
        // since no binding object is returned, nothing can clear them.
        target.llMultiBg = Utils.findRequiredViewAsType(source, R.id.llMultiBg, "field 'llMultiBg'", LinearLayout.class);
        target.tvMultiTitle = Utils.findRequiredViewAsType(source, R.id.tvMultiTitle, "field 'tvMultiTitle'", TextView.class);
        target.ivSelectMultiBg = Utils.findRequiredViewAsType(source, R.id.ivSelectMultiBg, "field 'ivSelectMultiBg'", ImageView.class);
        target.tvMultiBgTitle = Utils.findRequiredViewAsType(source, R.id.tvMultiBgTitle, "field 'tvMultiBgTitle'", TextView.class);
        target.tvMultiSubtotal = Utils.findRequiredViewAsType(source, R.id.tvMultiSubtotal, "field 'tvMultiSubtotal'", TextView.class);
        target.tvMultiPrice = Utils.findRequiredViewAsType(source, R.id.tvMultiPrice, "field 'tvMultiPrice'", TextView.class);
        target.tvMultiSee = Utils.findRequiredViewAsType(source, R.id.tvMultiSee, "field 'tvMultiSee'", TextView.class);
        target.rlEphotoType = Utils.findRequiredViewAsType(source, R.id.rlEphotoType, "field 'rlEphotoType'", RelativeLayout.class);
        target.rlTypePhoto = Utils.findRequiredViewAsType(source, R.id.rlTypePhoto, "field 'rlTypePhoto'", RelativeLayout.class);
        target.ivTypePhoto = Utils.findRequiredViewAsType(source, R.id.ivTypePhoto, "field 'ivTypePhoto'", ImageView.class);
        target.tvIdphotoName = Utils.findRequiredViewAsType(source, R.id.tvIdphotoName, "field 'tvIdphotoName'", TextView.class);
        target.tvEphotoType = Utils.findRequiredViewAsType(source, R.id.tvEphotoType, "field 'tvEphotoType'", TextView.class);
        target.tvEphotoM = Utils.findRequiredViewAsType(source, R.id.tvEphotoM, "field 'tvEphotoM'", TextView.class);
        target.tvPerceSelect = Utils.findRequiredViewAsType(source, R.id.tvPerceSelect, "field 'tvPerceSelect'", TextView.class);
        // The ids tvTotal, tvPreTotal, tvIdphotoName, tvTitle and ibtnBack are also used by the
        // print binding. Each binding searches only the source it was given, so the two don't
        // clash.
        target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvTotal, "field 'tvTotal'", TextView.class);
        target.tvPreTotal = Utils.findRequiredViewAsType(source, R.id.tvPreTotal, "field 'tvPreTotal'", TextView.class);
    }

    @Override
    public void unbind() {
        IdphotoSaveActivity target = this.target;
        // A second unbind throws, because target is cleared first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Views are not detached or altered; only the activity's references are dropped.
        target.tvSave = null;
        target.backBtn = null;
        target.navTitle = null;
        target.rlIdPhoto = null;
        target.ivIdPhoto = null;
        target.inchTx = null;
        target.RpTx = null;
        target.llMultiBg = null;
        target.tvMultiTitle = null;
        target.ivSelectMultiBg = null;
        target.tvMultiBgTitle = null;
        target.tvMultiSubtotal = null;
        target.tvMultiPrice = null;
        target.tvMultiSee = null;
        target.rlEphotoType = null;
        target.rlTypePhoto = null;
        target.ivTypePhoto = null;
        target.tvIdphotoName = null;
        target.tvEphotoType = null;
        target.tvEphotoM = null;
        target.tvPerceSelect = null;
        target.tvTotal = null;
        // Keep this list and the constructor's in step: a field bound there but missing here would
        // still point at its view after unbind.
        target.tvPreTotal = null;
    }
}
