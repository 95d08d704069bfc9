package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * One bitmap sticker that the user moves by dragging it and scales by dragging the round button at
 * its bottom right corner. While it is dragged a trash circle shows at the bottom centre of the
 * view; let go over it, the sticker is removed and the trash listener is told. Every other finished
 * touch is reported to the shot listener. wrecked() hides the border and buttons before a capture.
 */
public class StickerView extends View {

    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_SCALE = 2;
    /**
     * The sticker first takes this part of the view's smaller side.
     */
    private static final float START_SIZE = 0.5f;

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mWidgetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mBitmap;
    private final RectF mDstRect = new RectF();
    private boolean mPlaced = false;
    private boolean mShowWidgets = true;
    private int mMode = MODE_NONE;
    private float mLastX, mLastY;

    private OnTrashStickerListener mOnTrashStickerListener;
    private mShotListener mOnShotListener;

    public StickerView(Context context) {
        super(context);
        init();
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mWidgetPaint.setColor(Color.WHITE);
        mWidgetPaint.setStyle(Paint.Style.STROKE);
        mWidgetPaint.setStrokeWidth(3f);
        mButtonPaint.setColor(Color.WHITE);
        mButtonPaint.setAlpha(160);
    }

    public interface OnTrashStickerListener {
        void onTrashSticker();
    }

    public interface mShotListener {
        void onshotWidgets();
    }

    public void setTrashStickerListener(OnTrashStickerListener listener) {
        mOnTrashStickerListener = listener;
    }

    public void setListeners(mShotListener listener) {
        mOnShotListener = listener;
    }

    /**
     * Shows the bitmap as the sticker, centred. A null bitmap shows nothing.
     */
    public void addBitImage(Bitmap bitmap) {
        mBitmap = bitmap;
        mPlaced = false;
        mShowWidgets = true;
        placeSticker();
        invalidate();
    }

    /**
     * Removes the sticker.
     */
    public void clear() {
        mBitmap = null;
        mMode = MODE_NONE;
        invalidate();
    }

    /**
     * The sticker's alpha, 0 to 255.
     */
    public void transparency(int alpha) {
        mPaint.setAlpha(alpha);
        invalidate();
    }

    /**
     * The sticker bounds in view coordinates.
     */
    public RectF recT() {
        return new RectF(mDstRect);
    }

    /**
     * Hides the border and the buttons, so a capture of the view shows the sticker alone. They
     * show again at the next touch.
     */
    public void wrecked() {
        mShowWidgets = false;
        mMode = MODE_NONE;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeSticker();
    }

    /**
     * Centres the sticker once the view has a size.
     */
    private void placeSticker() {
        if (mPlaced || mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float side = Math.min(getWidth(), getHeight()) * START_SIZE;
        float scale = side / Math.max(mBitmap.getWidth(), mBitmap.getHeight());
        float w = mBitmap.getWidth() * scale;
        float h = mBitmap.getHeight() * scale;
        mDstRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        mPlaced = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, null, mDstRect, mPaint);
        if (mShowWidgets) {
            canvas.drawRect(mDstRect, mWidgetPaint);
            canvas.drawCircle(mDstRect.right, mDstRect.bottom, Constants.STICKER_BTN_HALF_SIZE, mButtonPaint);
            if (mMode == MODE_MOVE) {
                drawTrash(this, canvas, mButtonPaint, mWidgetPaint);
            }
        }
    }

    /**
     * A circle with a cross in it, at the bottom centre of the view (the text sticker's too).
     */
    static void drawTrash(View view, Canvas canvas, Paint buttonPaint, Paint widgetPaint) {
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() - 2 * Constants.STICKER_BTN_HALF_SIZE;
        float r = Constants.STICKER_BTN_HALF_SIZE;
        canvas.drawCircle(cx, cy, r, buttonPaint);
        canvas.drawCircle(cx, cy, r, widgetPaint);
        canvas.drawLine(cx - r / 2, cy - r / 2, cx + r / 2, cy + r / 2, widgetPaint);
        canvas.drawLine(cx - r / 2, cy + r / 2, cx + r / 2, cy - r / 2, widgetPaint);
    }

    static boolean overTrash(View view, float x, float y) {
        float dx = x - view.getWidth() / 2f;
        float dy = y - (view.getHeight() - 2 * Constants.STICKER_BTN_HALF_SIZE);
        return dx * dx + dy * dy <= Constants.STICKER_BTN_HALF_SIZE * Constants.STICKER_BTN_HALF_SIZE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (Math.abs(x - mDstRect.right) <= Constants.STICKER_BTN_HALF_SIZE
                        && Math.abs(y - mDstRect.bottom) <= Constants.STICKER_BTN_HALF_SIZE) {
                    mMode = MODE_SCALE;
                } else if (mDstRect.contains(x, y)) {
                    mMode = MODE_MOVE;
                } else {
                    return false;
                }
                mShowWidgets = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMode == MODE_MOVE) {
                    mDstRect.offset(x - mLastX, y - mLastY);
                } else if (mMode == MODE_SCALE) {
                    // The corner follows the finger: the scale is the ratio of the finger's and
                    // the corner's distances from the centre.
                    float cx = mDstRect.centerX();
                    float cy = mDstRect.centerY();
                    float oldDist = (float) Math.hypot(mLastX - cx, mLastY - cy);
                    float newDist = (float) Math.hypot(x - cx, y - cy);
                    float scale = newDist / oldDist;
                    if (oldDist > 0 && mDstRect.width() * scale > 2 * Constants.STICKER_BTN_HALF_SIZE) {
                        RectUtil.scaleRect(mDstRect, scale);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                boolean trashed = mMode == MODE_MOVE && overTrash(this, x, y);
                mMode = MODE_NONE;
                if (trashed) {
                    clear();
                    if (mOnTrashStickerListener != null) {
                        mOnTrashStickerListener.onTrashSticker();
                    }
                } else {
                    invalidate();
                    if (mOnShotListener != null) {
                        mOnShotListener.onshotWidgets();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mMode = MODE_NONE;
                break;
            default:
                break;
        }
        mLastX = x;
        mLastY = y;
        invalidate();
        return true;
    }
}
