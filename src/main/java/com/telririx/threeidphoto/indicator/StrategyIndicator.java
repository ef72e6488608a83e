/*
 * Draws the banner's page indicator as a row of pill-shaped bars, where the current page's bar is
 * wider and in the selected colour. onMeasure sizes the view to hold every bar and gap. onDraw
 * lays the bars out left to right with the same widths and spacing, so the two methods must change
 * together.
 */
package com.telririx.threeidphoto.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.youth.banner.indicator.BaseIndicator;

/**
 * The strategy banner's page indicator: one rounded bar per page, the current one wider
 * (selected width) and in the selected colour.
 */
public class StrategyIndicator extends BaseIndicator {
    private final RectF rect = new RectF();

    public StrategyIndicator(Context context) {
        this(context, null);
    }

    public StrategyIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With one page or none, the base measurement stands and onDraw draws no bars. For
        // example, 3 pages with selected width 20, normal width 10 and space 6 give 20 + 2×10 +
        // 2×6 = 52.
        int count = config.getIndicatorSize();
        if (count <= 1) return;
        int width = config.getSelectedWidth() + config.getNormalWidth() * (count - 1)
                + config.getIndicatorSpace() * (count - 1);
        setMeasuredDimension(width, config.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = config.getIndicatorSize();
        if (count <= 1) return;
        float left = 0;
        // A corner radius of half the height rounds each bar's ends into semicircles.
        float radius = config.getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            boolean selected = config.getCurrentPosition() == i;
            int width = selected ? config.getSelectedWidth() : config.getNormalWidth();
            mPaint.setColor(selected ? config.getSelectedColor() : config.getNormalColor());
            rect.set(left, 0, left + width, config.getHeight());
            canvas.drawRoundRect(rect, radius, radius, mPaint);
            left += width + config.getIndicatorSpace();
        }
    }
}
