/*
 * Looks up every view field that IdphotoEditActivity marks for binding, checking that each view
 * has its declared class, and later sets them all back to null. Construction needs the activity's
 * layout in place, and unbind may run only once.
 */
package com.telririx.threeidphoto.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.view.CropBorderView;

public class IdphotoEditActivity_ViewBinding implements Unbinder {
  /**
   * Kept only so unbind can reach the activity; a null value marks the binding as already cleared.
   */
  private IdphotoEditActivity target;

  @UiThread
  public IdphotoEditActivity_ViewBinding(IdphotoEditActivity target) {
    // Delegates with the window's decor view as the search root, so every id below must be present
    // somewhere in the activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IdphotoEditActivity_ViewBinding(IdphotoEditActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent or the view is not of the given class, and the quoted
    // field name appears in that error. The fields are assigned directly from this class, so they
    // cannot be private in the activity.
    target.navTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'navTitle'", TextView.class);
    target.backBtn = Utils.findRequiredViewAsType(source, R.id.ibtnBack, "field 'backBtn'", ImageButton.class);
    target.rightBtnText = Utils.findRequiredViewAsType(source, R.id.tvRightBtn, "field 'rightBtnText'", TextView.class);
    // The remaining lookups work the same way and do not depend on each other, so their order only
    // decides which missing view is reported first.
    target.rlColorBg = Utils.findRequiredViewAsType(source, R.id.rlColorBg, "field 'rlColorBg'", RelativeLayout.class);
    target.rlBeauty = Utils.findRequiredViewAsType(source, R.id.rlBeauty, "field 'rlBeauty'", RelativeLayout.class);
    target.tvColorBg = Utils.findRequiredViewAsType(source, R.id.tvColorBg, "field 'tvColorBg'", TextView.class);
    target.tvBeauty = Utils.findRequiredViewAsType(source, R.id.tvBeauty, "field 'tvBeauty'", TextView.class);
    target.llColor = Utils.findRequiredViewAsType(source, R.id.llColor, "field 'llColor'", LinearLayout.class);
    target.llColors = Utils.findRequiredViewAsType(source, R.id.llColors, "field 'llColors'", LinearLayout.class);
    // The layout element with this id must be a CropBorderView, the app's own view class, or the
    // type check fails.
    target.cropBorderView = Utils.findRequiredViewAsType(source, R.id.cropBorderView, "field 'cropBorderView'", CropBorderView.class);
    target.rlIdphoto = Utils.findRequiredViewAsType(source, R.id.rlIdphoto, "field 'rlIdphoto'", RelativeLayout.class);
    target.ivIdphoto = Utils.findRequiredViewAsType(source, R.id.ivIdphoto, "field 'ivIdphoto'", ImageView.class);
    target.llAdjustBeauty = Utils.findRequiredViewAsType(source, R.id.llAdjustBeauty, "field 'llAdjustBeauty'", LinearLayout.class);
    target.rlBeautyContainer = Utils.findRequiredViewAsType(source, R.id.rlBeautyContainer, "field 'rlBeautyContainer'", RelativeLayout.class);
    target.llBeauty = Utils.findRequiredViewAsType(source, R.id.llBeauty, "field 'llBeauty'", LinearLayout.class);
    target.ivBeautyOriginal = Utils.findRequiredViewAsType(source, R.id.ivBeautyOriginal, "field 'ivBeautyOriginal'", ImageView.class);
    target.ivBeautySkin = Utils.findRequiredViewAsType(source, R.id.ivBeautySkin, "field 'ivBeautySkin'", ImageView.class);
    target.ivBeautySlim = Utils.findRequiredViewAsType(source, R.id.ivBeautySlim, "field 'ivBeautySlim'", ImageView.class);
    target.ivBeautySmooth = Utils.findRequiredViewAsType(source, R.id.ivBeautySmooth, "field 'ivBeautySmooth'", ImageView.class);
    target.ivBeautyEye = Utils.findRequiredViewAsType(source, R.id.ivBeautyEye, "field 'ivBeautyEye'", ImageView.class);
    target.llBeautyOriginal = Utils.findRequiredViewAsType(source, R.id.llBeautyOriginal, "field 'llBeautyOriginal'", LinearLayout.class);
    target.llBeautySkin = Utils.findRequiredViewAsType(source, R.id.llBeautySkin, "field 'llBeautySkin'", LinearLayout.class);
    target.llBeautySlim = Utils.findRequiredViewAsType(source, R.id.llBeautySlim, "field 'llBeautySlim'", LinearLayout.class);
    target.llBeautySmooth = Utils.findRequiredViewAsType(source, R.id.llBeautySmooth, "field 'llBeautySmooth'", LinearLayout.class);
    target.llBeautyEye = Utils.findRequiredViewAsType(source, R.id.llBeautyEye, "field 'llBeautyEye'", LinearLayout.class);
    target.rlBeautyBack = Utils.findRequiredViewAsType(source, R.id.rlBeautyBack, "field 'rlBeautyBack'", RelativeLayout.class);
    target.tvBeautyNum = Utils.findRequiredViewAsType(source, R.id.tvBeautyNum, "field 'tvBeautyNum'", TextView.class);
    target.tvBeautyName = Utils.findRequiredViewAsType(source, R.id.tvBeautyName, "field 'tvBeautyName'", TextView.class);
    // Assignments run in order, so if an earlier lookup threw, this field and every one after it
    // stay unassigned.
    target.seekBarBeauty = Utils.findRequiredViewAsType(source, R.id.seekBarBeauty, "field 'seekBarBeauty'", SeekBar.class);
  }

  @Override
  public void unbind() {
    // Copies the target into a local before clearing the field, so the nulling below still has the
    // activity to write to.
    IdphotoEditActivity target = this.target;
    // Guards against a second call, since the first call leaves target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is cleared here, so the activity stops holding its views.
    // A field added to one list must be added to the other.
    target.navTitle = null;
    target.backBtn = null;
    target.rightBtnText = null;
    target.rlColorBg = null;
    target.rlBeauty = null;
    target.tvColorBg = null;
    target.tvBeauty = null;
    target.llColor = null;
    target.llColors = null;
    target.cropBorderView = null;
    target.rlIdphoto = null;
    target.ivIdphoto = null;
    target.llAdjustBeauty = null;
    target.rlBeautyContainer = null;
    target.llBeauty = null;
    target.ivBeautyOriginal = null;
    target.ivBeautySkin = null;
    target.ivBeautySlim = null;
    target.ivBeautySmooth = null;
    target.ivBeautyEye = null;
    target.llBeautyOriginal = null;
    target.llBeautySkin = null;
    target.llBeautySlim = null;
    target.llBeautySmooth = null;
    target.llBeautyEye = null;
    target.rlBeautyBack = null;
    target.tvBeautyNum = null;
    target.tvBeautyName = null;
    target.seekBarBeauty = null;
  }
}
