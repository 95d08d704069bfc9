package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;

/**
 * The TextureView of the camera preview. The touches its host passes to onTouch pinch-zoom the
 * shown content about the view's centre, between 1 and MAX_ZOOM.
 */
public class ScalingTextureView extends TextureView {

    private static final float MAX_ZOOM = 4f;
    private final Matrix mMatrix = new Matrix();
    private float mScale = 1f;
    private ScaleGestureDetector mScaleDetector;

    public ScalingTextureView(Context context) {
        super(context);
        init(context);
    }

    public ScalingTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScalingTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mScale = Math.max(1f, Math.min(mScale * detector.getScaleFactor(), MAX_ZOOM));
                mMatrix.setScale(mScale, mScale, getWidth() / 2f, getHeight() / 2f);
                setTransform(mMatrix);
                return true;
            }
        });
    }

    /**
     * Handles one touch event passed on by the host's OnTouchListener. Always consumes it.
     */
    public boolean onTouch(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        return true;
    }
}
