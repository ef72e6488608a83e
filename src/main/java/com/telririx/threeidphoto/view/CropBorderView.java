package com.telririx.threeidphoto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.telririx.threeidphoto.R;

/**
 * Frame drawn around the photo on the edit screen, with the spec's size in millimetres above and
 * left of it and in pixels below it. The activity sizes this view to the photo plus
 * 22 dp + 2 * getPadding(), centred on the photo, so the photo sits inset by 11 dp + getPadding()
 * on every side; getMaxWidth()/getMaxHeight() give the room the parent offers for that.
 */
public class CropBorderView extends View {
    private final int padding;
    private final float inset, tick;
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pWidth, pHeight, mWidth, mHeight;

    public CropBorderView(Context context) {
        this(context, null);
    }

    public CropBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        padding = (int) (12 * d + 0.5f);
        // Half of the activity's padding: (int) dp2px(22) + 2 * getPadding().
        inset = ((int) (22 * d + 0.5f) + 2 * padding) / 2f;
        tick = 4 * d;
        line.setColor(ContextCompat.getColor(context, R.color.textGray));
        line.setStrokeWidth(Math.max(1f, d));
        text.setColor(ContextCompat.getColor(context, R.color.pic_select_title));
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** Width the parent offers once laid out (0 before). */
    public int getMaxWidth() {
        View parent = getParent() instanceof View ? (View) getParent() : null;
        if (parent == null) return getWidth();
        return Math.max(0, parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight());
    }

    /** Height the parent offers once laid out (0 before). */
    public int getMaxHeight() {
        View parent = getParent() instanceof View ? (View) getParent() : null;
        if (parent == null) return getHeight();
        return Math.max(0, parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom());
    }

    /** Band (px) kept for the size labels on each side, on top of the fixed 11 dp. */
    public int getPadding() {
        return padding;
    }

    /** The spec: pixel width and height, millimetre width and height. */
    public void setPMWidthAnfHeight(int pWidth, int pHeight, int mWidth, int mHeight) {
        this.pWidth = pWidth;
        this.pHeight = pHeight;
        this.mWidth = mWidth;
        this.mHeight = mHeight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float l = inset, t = inset, r = getWidth() - inset, b = getHeight() - inset;
        if (pWidth <= 0 || pHeight <= 0 || r <= l || b <= t) return;
        // The frame around the photo.
        canvas.drawLine(l, t, r, t, line);
        canvas.drawLine(l, b, r, b, line);
        canvas.drawLine(l, t, l, b, line);
        canvas.drawLine(r, t, r, b, line);

        float textOff = -(text.descent() + text.ascent()) / 2f;
        // Width in mm: a dimension line in the top band with the value in a gap in its middle.
        float y = t / 2f, cx = (l + r) / 2f;
        String w = mWidth + "mm";
        float gap = text.measureText(w) / 2f + tick;
        dimension(canvas, l, y, r, y, cx - gap, cx + gap, true);
        canvas.drawText(w, cx, y + textOff, text);
        // Height in mm: the same in the left band, the value turned a quarter.
        float x = l / 2f, cy = (t + b) / 2f;
        String h = mHeight + "mm";
        gap = text.measureText(h) / 2f + tick;
        dimension(canvas, x, t, x, b, cy - gap, cy + gap, false);
        canvas.save();
        canvas.rotate(-90, x, cy);
        canvas.drawText(h, x, cy + textOff, text);
        canvas.restore();
        // Pixel size in the bottom band.
        canvas.drawText(pWidth + "×" + pHeight + "px", cx, (b + getHeight()) / 2f + textOff, text);
    }

    /** A line from (x1,y1) to (x2,y2) with end ticks, broken between from and to. */
    private void dimension(Canvas c, float x1, float y1, float x2, float y2, float from, float to,
                           boolean horizontal) {
        if (horizontal) {
            c.drawLine(x1, y1, Math.max(x1, from), y1, line);
            c.drawLine(Math.min(x2, to), y1, x2, y1, line);
            c.drawLine(x1, y1 - tick, x1, y1 + tick, line);
            c.drawLine(x2, y1 - tick, x2, y1 + tick, line);
        } else {
            c.drawLine(x1, y1, x1, Math.max(y1, from), line);
            c.drawLine(x1, Math.min(y2, to), x1, y2, line);
            c.drawLine(x1 - tick, y1, x1 + tick, y1, line);
            c.drawLine(x1 - tick, y2, x1 + tick, y2, line);
        }
    }
}
