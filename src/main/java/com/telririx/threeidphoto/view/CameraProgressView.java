/*
 * Draws a progress ring sized to the smaller padded side of the view. It has a faint full track, a
 * coloured arc running clockwise from twelve o'clock, and in the middle either the percentage, a
 * tick or a cross. setProgress and setStatus only store their value and call invalidate, so onDraw
 * reads the latest pair on the next frame.
 */
package com.telririx.threeidphoto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.telririx.threeidphoto.R;

/**
 * Progress ring of the face-detection screen: an arc for 0..100 (values up to 104 show as full),
 * the percentage in the middle, a tick once full, and a red ring with a cross after a failure.
 */
public class CameraProgressView extends View {
    /**
     * Alpha 0x33 over white gives a translucent track under the arc.
     */
    private static final int TRACK = 0x33FFFFFF;
    private final int done, fail;
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final Path mark = new Path();
    private int progress = 0;
    private boolean success = true;

    public CameraProgressView(Context context) {
        this(context, null);
    }

    public CameraProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        done = ContextCompat.getColor(context, R.color.theme_blue);
        fail = ContextCompat.getColor(context, R.color.theme_red);
        float d = getResources().getDisplayMetrics().density;
        ring.setStyle(Paint.Style.STROKE);
        // The stroke is 4dp in pixels. onDraw subtracts the whole width from the size, so the
        // stroke, which is centred on the oval's edge, stays inside the view.
        ring.setStrokeWidth(4 * d);
        ring.setStrokeCap(Paint.Cap.ROUND);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** Progress 0..104; anything above 100 is drawn as 100. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, 104));
        invalidate();
    }

    /** false switches to the failed state (red ring, cross); true back to normal. */
    public void setStatus(boolean success) {
        this.success = success;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = ring.getStrokeWidth();
        // Example: a 120x100 px view with no padding and a 4 px stroke gives size 96 and r 48, so
        // the box spans 12..108 by 2..98 around the centre (60, 50).
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - stroke;
        if (size <= 0) return;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float r = size / 2f;
        box.set(cx - r, cy - r, cx + r, cy + r);
        // A failure draws a full red ring whatever the progress; otherwise 101..104 are drawn as
        // 100.
        int shown = success ? Math.min(progress, 100) : 100;

        ring.setColor(TRACK);
        canvas.drawOval(box, ring);
        ring.setColor(success ? done : fail);
        // The sweep is 3.6 degrees per percent. For example, 25 gives 90 degrees, a quarter ring
        // ending at three o'clock.
        canvas.drawArc(box, -90, 360f * shown / 100f, false, ring);

        float m = r * 0.4f;
        mark.reset();
        if (!success) {
            mark.moveTo(cx - m, cy - m);
            mark.lineTo(cx + m, cy + m);
            mark.moveTo(cx + m, cy - m);
            mark.lineTo(cx - m, cy + m);
        } else if (shown >= 100) {
            mark.moveTo(cx - m, cy);
            mark.lineTo(cx - m / 4f, cy + m * 0.7f);
            mark.lineTo(cx + m, cy - m * 0.6f);
        } else {
            // ascent is negative and larger than descent, so subtracting half their sum moves the
            // baseline down and centres the digits on cy. Returning here skips the drawPath below.
            canvas.drawText(shown + "%", cx, cy - (text.descent() + text.ascent()) / 2f, text);
            return;
        }
        canvas.drawPath(mark, ring);
    }
}
