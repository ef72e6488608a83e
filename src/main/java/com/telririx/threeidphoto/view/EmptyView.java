/*
 * Builds its children in code rather than from a layout: a vertical, centred stack of a 96 dp
 * square icon and a grey 14 sp text line set 12 dp below it, filled in through setEmptyIcon and
 * setEmptyTxt.
 */
package com.telririx.threeidphoto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telririx.bklib.utils.DisplayUtils;
import com.telririx.threeidphoto.R;

/**
 * What a list shows when it has nothing: an optional icon above a line of text.
 */
public class EmptyView extends LinearLayout {
    private ImageView ivIcon;
    private TextView tvTxt;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int size = (int) DisplayUtils.dp2px(context, 96);
        ivIcon = new ImageView(context);
        // The icon starts GONE so a text-only empty state takes no room for it; setEmptyIcon is
        // the only place that shows it, and nothing hides it again.
        ivIcon.setVisibility(View.GONE);
        addView(ivIcon, new LayoutParams(size, size));
        tvTxt = new TextView(context);
        tvTxt.setTextColor(ContextCompat.getColor(context, R.color.textGray));
        tvTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvTxt.setGravity(Gravity.CENTER);
        // Wrap-content with centred gravity keeps short and multi-line messages centred under the
        // icon.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) DisplayUtils.dp2px(context, 12);
        addView(tvTxt, lp);
    }

    public void setEmptyIcon(int drawableRes) {
        ivIcon.setImageResource(drawableRes);
        ivIcon.setVisibility(View.VISIBLE);
    }

    public void setEmptyTxt(String txt) {
        tvTxt.setText(txt);
    }
}
