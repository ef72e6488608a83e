/*
 * Keeps its fill colour in its own Paint and, on each draw, paints a rounded rectangle over the
 * whole view; the radius is converted from dp to px once, when set.
 */
package com.telririx.threeidphoto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.telririx.bklib.utils.DisplayUtils;

/**
 * A colour swatch: setBackgroundColor fills it as a rectangle whose corners are rounded by
 * setRadis (dp).
 */
public class RadisView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float radius;

    public RadisView(Context context) {
        this(context, null);
    }

    public RadisView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The corner radius in dp.
     */
    public void setRadis(int radius) {
        this.radius = DisplayUtils.dp2px(getContext(), radius);
        invalidate();
    }

    /**
     * The colour goes to the Paint instead of the View background, so the rounded shape, not a
     * square background, is what shows.
     */
    @Override
    public void setBackgroundColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rectangle is refilled from the current size every draw, so a resize needs no extra
        // handling.
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
