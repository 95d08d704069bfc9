/*
 * Draws a vertical rainbow bar with a round selector over it; touches move the selector within the
 * bar and report the colour under it. onSizeChanged sets the radius, the bar rectangle and the
 * gradient shader, so the bar is empty until the view has a size. Once placed, the selector keeps
 * its position across size changes. Both drawing and the listener take the colour from colorAt,
 * which mixes the same array the gradient paints.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.yahoo.mashebem.yoyoemojination.R;

/**
 * A vertical bar painted top to bottom with the colours of R.array.rainbow. Touching or sliding
 * along it moves a round selector, and the colour under the selector goes to the listener.
 */
public class VerticalSlideColorPicker extends View {

    /**
     * Ordered from the top of the bar to the bottom; colorAt reads index 0, so the array needs at
     * least one entry.
     */
    private final int[] mColors;
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectorBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBar = new RectF();
    private float mRadius;
    /**
     * -1 means not yet placed; the first onSizeChanged moves it to the top of the bar.
     */
    private float mSelectorY = -1;
    private OnColorChangeListener mOnColorChangeListener;

    public VerticalSlideColorPicker(Context context) {
        this(context, null);
    }

    public VerticalSlideColorPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSlideColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mColors = getResources().getIntArray(R.array.rainbow);
        mSelectorBorderPaint.setStyle(Paint.Style.STROKE);
        mSelectorBorderPaint.setColor(Color.WHITE);
        mSelectorBorderPaint.setStrokeWidth(3f);
    }

    public interface OnColorChangeListener {
        void onColorChange(int selectedColor);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        mOnColorChangeListener = listener;
    }

    /**
     * The bar takes half the view's width, and the selector the whole width, so the selector can
     * reach both ends of the bar.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For w 40, h 300: radius 20, and the bar spans x 10 to 30 and y 20 to 280, so the circle
        // still fits in the view at either end.
        mRadius = w / 2f;
        mBar.set(w / 4f, mRadius, w * 3 / 4f, h - mRadius);
        // With null positions the colours are spaced evenly from bar top to bottom, and CLAMP
        // repeats the end colours beyond them.
        mBarPaint.setShader(new LinearGradient(0, mBar.top, 0, mBar.bottom, mColors, null, Shader.TileMode.CLAMP));
        // A resize keeps the old position without clamping it to the new bar, but colorAt clamps
        // its fraction, so the drawn colour stays a bar colour.
        if (mSelectorY < 0) {
            mSelectorY = mBar.top;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A corner radius of half the bar width makes both ends fully round.
        canvas.drawRoundRect(mBar, mBar.width() / 2, mBar.width() / 2, mBarPaint);
        mSelectorPaint.setColor(colorAt(mSelectorY));
        // Taking the stroke width off the radius keeps the white border inside the view's edges.
        canvas.drawCircle(getWidth() / 2f, mSelectorY, mRadius - mSelectorBorderPaint.getStrokeWidth(), mSelectorPaint);
        canvas.drawCircle(getWidth() / 2f, mSelectorY, mRadius - mSelectorBorderPaint.getStrokeWidth(), mSelectorBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The finger's height is clamped to the bar, and UP reports too, so the listener
                // gets the final colour; returning true on DOWN keeps the rest of the gesture
                // coming.
                mSelectorY = Math.max(mBar.top, Math.min(event.getY(), mBar.bottom));
                if (mOnColorChangeListener != null) {
                    mOnColorChangeListener.onColorChange(colorAt(mSelectorY));
                }
                invalidate();
                return true;
            default:
                // CANCEL and other actions leave the selector where it is.
                return super.onTouchEvent(event);
        }
    }

    /**
     * The bar's colour at height y: the two neighbouring rainbow colours mixed channel by channel.
     */
    private int colorAt(float y) {
        // A zero-height bar gives fraction 0, the first colour, and avoids dividing by zero.
        float fraction = mBar.height() > 0 ? (y - mBar.top) / mBar.height() : 0f;
        // With 7 colours, fraction 0.6 gives position 3.6, so i is 3, next is 4 and t is 0.6;
        // fraction 1 gives position 6, and next is clamped to 6.
        float position = Math.max(0f, Math.min(fraction, 1f)) * (mColors.length - 1);
        int i = (int) position;
        int next = Math.min(i + 1, mColors.length - 1);
        float t = position - i;
        int from = mColors[i];
        int to = mColors[next];
        // Each channel, alpha included, moves linearly from the lower colour toward the next by t
        // and is rounded.
        return Color.argb(
                Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * t),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }
}
