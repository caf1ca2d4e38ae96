/*
 * Clips drawing to a circle on every onDraw. The radius is half the shorter side: a 200 by 100
 * view gets radius 50, centred at (100, 50).
 */
package com.pribenor.star.utils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView whose picture is cut to the largest circle centred in the view.
 */
public class CircleImage extends AppCompatImageView {

    /**
     * One Path is reused and reset on every draw, so no new Path is made per frame.
     */
    private final Path path = new Path();

    public CircleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        path.reset();
        path.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // save and restore limit the clip to what super.onDraw draws.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
