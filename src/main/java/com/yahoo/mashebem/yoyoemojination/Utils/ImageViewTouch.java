package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.util.ArrayList;

/**
 * The zoomable picture of the post viewer and the editors. Pinch zooms, a drag pans the zoomed
 * picture, a double tap zooms in or back out, and a confirmed single tap goes to the single-tap
 * listener; every touch that starts is reported to the touch listener. Over the picture it draws
 * the frame sticker (while the drag key is on) and the talkey overlay (while framed), as
 * SquareDrawableImageView does: the talkey frames are switched by addNewBitTalkey2 and stand in one
 * of nine slots of the picture, or fill the picture when they were added with inSlot false.
 */
public class ImageViewTouch extends ImageViewTouchBase {

    private static final float DOUBLE_TAP_ZOOM = 2f;
    private static final long DOUBLE_TAP_DURATION = 300;
    private static final int SLOTS_PER_ROW = 3;

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private OnImageViewTouchSingleTapListener mSingleTapListener;
    private OnIMGTouchListener mIMGTouchListener;

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF mOverlayRect = new RectF();
    private Bitmap mBitSticker;
    private boolean mDragKeyLa = false;
    private final ArrayList<Bitmap> mTalkeys = new ArrayList<>();
    private boolean mInSlot = true;
    private int mPosition = 0;
    private int mTalkeyNum = 0;
    private boolean mStickerFramed = false;

    public ImageViewTouch(Context context) {
        super(context);
        init(context);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageViewTouch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mSingleTapListener != null) {
                    mSingleTapListener.onSingleTapConfirmed();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float target = getScale() > 1f ? 1f : DOUBLE_TAP_ZOOM;
                zoomTo(target, e.getX(), e.getY(), DOUBLE_TAP_DURATION);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > 1f) {
                    panBy(-distanceX, -distanceY);
                }
                return true;
            }
        });
    }

    public interface OnImageViewTouchSingleTapListener {
        void onSingleTapConfirmed();
    }

    public interface OnIMGTouchListener {
        void onIMGTouch();
    }

    public void setSingleTapListener(OnImageViewTouchSingleTapListener listener) {
        mSingleTapListener = listener;
    }

    public void setIMGTouchListener(OnIMGTouchListener listener) {
        mIMGTouchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mIMGTouchListener != null) {
            mIMGTouchListener.onIMGTouch();
        }
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF picture = getBitmapRect();
        if (mDragKeyLa && mBitSticker != null) {
            canvas.drawBitmap(mBitSticker, null, picture, mBitmapPaint);
        }
        if (mStickerFramed && !mTalkeys.isEmpty()) {
            Bitmap talkey = mTalkeys.get(Math.max(0, Math.min(mTalkeyNum, mTalkeys.size() - 1)));
            overlayRect(talkey, picture, mOverlayRect);
            canvas.drawBitmap(talkey, null, mOverlayRect, mBitmapPaint);
        }
    }

    /**
     * In a slot the talkey fits a third of the picture each way (slot 0 top left, 4 centre, 8
     * bottom right); otherwise it fits the whole picture. It keeps its aspect ratio, centred.
     */
    private void overlayRect(Bitmap bitmap, RectF picture, RectF out) {
        float cellW = picture.width();
        float cellH = picture.height();
        float left = picture.left;
        float top = picture.top;
        if (mInSlot) {
            int slot = Math.max(0, Math.min(mPosition, SLOTS_PER_ROW * SLOTS_PER_ROW - 1));
            cellW /= SLOTS_PER_ROW;
            cellH /= SLOTS_PER_ROW;
            left += (slot % SLOTS_PER_ROW) * cellW;
            top += (slot / SLOTS_PER_ROW) * cellH;
        }
        float scale = Math.min(cellW / bitmap.getWidth(), cellH / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        out.set(left + (cellW - w) / 2, top + (cellH - h) / 2,
                left + (cellW + w) / 2, top + (cellH + h) / 2);
    }

    /**
     * Removes the frame sticker and sets the zoom back to the fit.
     */
    public void reset() {
        mBitSticker = null;
        resetZoom();
        invalidate();
    }

    /**
     * The frame sticker, drawn over the picture while the drag key is on.
     */
    public void addNewBitSticker(Bitmap bitmap) {
        mBitSticker = bitmap;
        mDragKeyLa = true;
        invalidate();
    }

    /**
     * Shows or hides the frame sticker, e.g. hidden while the view is captured.
     */
    public void setDragKeyLa(boolean show) {
        mDragKeyLa = show;
        invalidate();
    }

    public void resetTalkey() {
        mTalkeys.clear();
        mTalkeyNum = 0;
        invalidate();
    }

    /**
     * Adds one talkey frame. inSlot true puts the talkey in its slot over a picture; false lets it
     * fill the picture (a talkey post has no other picture).
     */
    public void addNewBitMoji(Bitmap bitmap, boolean inSlot) {
        if (bitmap != null) {
            mTalkeys.add(bitmap);
        }
        mInSlot = inSlot;
        invalidate();
    }

    /**
     * Adds the talkey frames in order, as addNewBitMoji does for one.
     */
    public void addNewBitTalkey(ArrayList<Bitmap> bitmaps, boolean inSlot) {
        mTalkeys.addAll(bitmaps);
        mInSlot = inSlot;
        invalidate();
    }

    /**
     * The slot of the talkey, 0 to 8 in the 3x3 grid.
     */
    public void setPosition(int position) {
        mPosition = position;
        invalidate();
    }

    /**
     * Shows or hides the talkey overlay.
     */
    public void setStickerFramed(boolean framed) {
        mStickerFramed = framed;
        invalidate();
    }

    /**
     * Shows the talkey frame num (0 closed to 4 widest); past the last frame the last one shows.
     */
    public void addNewBitTalkey2(int num) {
        mTalkeyNum = num;
        invalidate();
    }
}
