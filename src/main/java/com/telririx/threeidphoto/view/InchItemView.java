package com.telririx.threeidphoto.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telririx.threeidphoto.R;

/**
 * One cell of the crop screen's size strip: the spec name over its pixel size. setColor
 * highlights both lines, recoveryColor restores the normal colours.
 */
public class InchItemView extends LinearLayout {
    private final TextView tvName;
    private final TextView tvDesc;

    public InchItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int side = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(side, 0, side, 0);
        tvName = line(context, 13);
        tvDesc = line(context, 10);
        recoveryColor();
    }

    private TextView line(Context context, int sp) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setGravity(Gravity.CENTER);
        tv.setMaxLines(1);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return tv;
    }

    public void setName(String name) {
        tvName.setText(name);
    }

    public void setDesc(String desc) {
        tvDesc.setText(desc);
    }

    /** Shows both lines in the given colour (the selected cell). */
    public void setColor(int color) {
        tvName.setTextColor(color);
        tvDesc.setTextColor(color);
    }

    /** Back to the normal colours (the cell is no longer selected). */
    public void recoveryColor() {
        tvName.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        tvDesc.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBBB));
    }
}
