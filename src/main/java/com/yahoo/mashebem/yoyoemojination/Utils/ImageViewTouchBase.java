package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that shows its picture through a base matrix, set by the display type, followed by a
 * zoom and pan matrix. Zoom stays between 1 (the base fit) and MAX_ZOOM, and the picture is kept
 * centred or edge to edge. Animated zooms follow the Cubic easing.
 */
public class ImageViewTouchBase extends AppCompatImageView implements IBitmapDrawable, IDisposable {

    /**
     * NONE shows the picture at its own size, FIT_TO_SCREEN scales it to fit the view, and
     * FIT_IF_BIGGER scales it down only when it is bigger than the view.
     */
    public enum DisplayType { NONE, FIT_TO_SCREEN, FIT_IF_BIGGER }

    protected static final float MAX_ZOOM = 4f;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final RectF mRect = new RectF();
    private final Easing mEasing = new Cubic();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private DisplayType mDisplayType = DisplayType.FIT_IF_BIGGER;

    public ImageViewTouchBase(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
    }

    public void setDisplayType(DisplayType type) {
        if (type != mDisplayType) {
            mDisplayType = type;
            mSuppMatrix.reset();
            updateBaseMatrix();
        }
    }

    /**
     * A new picture starts unzoomed. The matrices are null only while the super constructor sets
     * an image from XML.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mSuppMatrix != null) {
            mSuppMatrix.reset();
            updateBaseMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    private int viewWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int viewHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private void updateBaseMatrix() {
        Drawable drawable = getDrawable();
        int vw = viewWidth();
        int vh = viewHeight();
        if (drawable == null || vw <= 0 || vh <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : vw;
        float dh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : vh;
        float scale = Math.min(vw / dw, vh / dh);
        if (mDisplayType == DisplayType.NONE) {
            scale = 1f;
        } else if (mDisplayType == DisplayType.FIT_IF_BIGGER) {
            scale = Math.min(scale, 1f);
        }
        mBaseMatrix.reset();
        mBaseMatrix.postScale(scale, scale);
        mBaseMatrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
        applyMatrix();
    }

    private void applyMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDisplayMatrix);
    }

    /**
     * The picture bounds in view coordinates, or the view bounds when there is no picture.
     */
    protected RectF getBitmapRect() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            mRect.set(0, 0, getWidth(), getHeight());
            return mRect;
        }
        mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageMatrix().mapRect(mRect);
        mRect.offset(getPaddingLeft(), getPaddingTop());
        return mRect;
    }

    /**
     * The zoom on top of the base fit; 1 means not zoomed.
     */
    protected float getScale() {
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    protected void zoomTo(float scale, float centerX, float centerY) {
        scale = Math.max(1f, Math.min(scale, MAX_ZOOM));
        float delta = scale / getScale();
        mSuppMatrix.postScale(delta, delta, centerX, centerY);
        center();
        applyMatrix();
    }

    /**
     * Zooms over durationMs, eased out by the Cubic curve.
     */
    protected void zoomTo(final float scale, final float centerX, final float centerY, final long durationMs) {
        final long startTime = System.currentTimeMillis();
        final float oldScale = getScale();
        final float deltaScale = scale - oldScale;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                long now = Math.min(durationMs, System.currentTimeMillis() - startTime);
                float newScale = (float) mEasing.easeOut(now, oldScale, deltaScale, durationMs);
                zoomTo(newScale, centerX, centerY);
                if (now < durationMs) {
                    mHandler.post(this);
                }
            }
        });
    }

    protected void panBy(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        center();
        applyMatrix();
    }

    /**
     * Sets the zoom back to the base fit.
     */
    protected void resetZoom() {
        mSuppMatrix.reset();
        applyMatrix();
    }

    /**
     * A picture narrower than the view is centred; a wider one may not leave a gap at either edge.
     * The same holds for the height.
     */
    private void center() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        Matrix m = new Matrix(mBaseMatrix);
        m.postConcat(mSuppMatrix);
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        m.mapRect(rect);
        float dx = 0, dy = 0;
        int vw = viewWidth();
        int vh = viewHeight();
        if (rect.width() <= vw) {
            dx = (vw - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < vw) {
            dx = vw - rect.right;
        }
        if (rect.height() <= vh) {
            dy = (vh - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < vh) {
            dy = vh - rect.bottom;
        }
        mSuppMatrix.postTranslate(dx, dy);
    }

    /**
     * The bitmap shown, when the picture is a bitmap.
     */
    @Override
    public Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    /**
     * Drops the zoom animation steps still queued.
     */
    @Override
    public void dispose() {
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        dispose();
        super.onDetachedFromWindow();
    }
}
