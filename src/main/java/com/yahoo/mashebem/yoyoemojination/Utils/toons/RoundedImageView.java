/*
 * Clips what AppCompatImageView draws to a rounded outline. The corner radius is turned into
 * pixels once at construction, the clip path is rebuilt whenever the view size changes, and onDraw
 * applies the clip around the superclass draw.
 */
package com.yahoo.mashebem.yoyoemojination.Utils.toons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView whose content is clipped to a rectangle with rounded corners. The corner radius is a
 * code default of 12dp.
 */
public class RoundedImageView extends AppCompatImageView {

    private static final float CORNER_RADIUS_DP = 12f;
    private final Path mClipPath = new Path();
    private final RectF mBounds = new RectF();
    private float mRadius;

    public RoundedImageView(Context context) {
        super(context);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Converts the dp default to pixels, e.g. 12 at density 2.0 gives a 24px radius.
        mRadius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mBounds.set(0, 0, w, h);
        // Resetting first makes the new size replace the old outline instead of adding a second
        // rectangle to the path.
        mClipPath.reset();
        mClipPath.addRoundRect(mBounds, mRadius, mRadius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The save and restore keep the clip to the image drawing only.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
