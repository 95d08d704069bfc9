package com.yahoo.mashebem.yoyoemojination.Utils.toons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;

/**
 * The square drawing canvas of the editors. Over the image it keeps one layer that holds the brush
 * strokes and the stickers placed or cloned onto it, then a frame sticker (shown while the drag key
 * is on) and the talkey overlay (shown while framed), drawn in one of nine slots of a 3x3 grid and
 * switched between its frames by addNewBitTalkey2. Touches come in through touchEvent: with drawing
 * on they draw with the brush colour, with the sticker on a copy of the touch bitmap follows the
 * finger inside a drag box and is stamped where the finger lifts. The hide listener is told when a
 * touch starts and the show listener when it ends.
 */
public class SquareDrawableImageView extends AppCompatImageView {

    private static final float BRUSH_WIDTH_DP = 6f;
    private static final float BOX_WIDTH_DP = 2f;
    private static final int SLOTS_PER_ROW = 3;

    private final Paint mBrushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private Bitmap mLayer;
    private Canvas mLayerCanvas;

    private boolean mDrawingIsEnabled = false;
    private boolean mStickeyIsEnabled = false;
    private boolean mDragging = false;
    private boolean mShowDragBox = false;
    private Bitmap mBitTouch;
    private final RectF mDragBox = new RectF();
    private float mLastX, mLastY;

    private Bitmap mBitSticker;
    private boolean mDragKeyLa = false;

    private final ArrayList<Bitmap> mTalkeys = new ArrayList<>();
    private int mPosition = 0;
    private int mTalkeyNum = 0;
    private boolean mStickerFramed = false;
    private final RectF mTalkeyRect = new RectF();
    private final RectF mViewRect = new RectF();

    private OnShowWidgetsListener mOnShowWidgetsListener;
    private OnHideWidgetsListener mOnHideWidgetsListener;

    public SquareDrawableImageView(Context context) {
        super(context);
        init();
    }

    public SquareDrawableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SquareDrawableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        mBrushPaint.setColor(Color.WHITE);
        mBrushPaint.setStyle(Paint.Style.STROKE);
        mBrushPaint.setStrokeJoin(Paint.Join.ROUND);
        mBrushPaint.setStrokeCap(Paint.Cap.ROUND);
        mBrushPaint.setStrokeWidth(BRUSH_WIDTH_DP * density);
        mBoxPaint.setColor(Color.WHITE);
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(BOX_WIDTH_DP * density);
    }

    public interface OnShowWidgetsListener {
        void onShowStillshotWidgets(boolean isDrawing, boolean addOn);
    }

    public interface OnHideWidgetsListener {
        void onHideStillshotWidgets();
    }

    public void setListeners(OnShowWidgetsListener showListener, OnHideWidgetsListener hideListener) {
        mOnShowWidgetsListener = showListener;
        mOnHideWidgetsListener = hideListener;
    }

    /**
     * The view is as high as it is wide.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    /**
     * The layer follows the view size. What was drawn on the old layer is kept at its place.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        Bitmap layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(layer);
        if (mLayer != null) {
            canvas.drawBitmap(mLayer, 0, 0, null);
        }
        mLayer = layer;
        mLayerCanvas = canvas;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLayer != null) {
            canvas.drawBitmap(mLayer, 0, 0, null);
        }
        if (mDragging && mDrawingIsEnabled) {
            canvas.drawPath(mPath, mBrushPaint);
        }
        if (mDragKeyLa && mBitSticker != null) {
            mViewRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(mBitSticker, null, mViewRect, mBitmapPaint);
        }
        if (mStickerFramed && !mTalkeys.isEmpty()) {
            Bitmap talkey = mTalkeys.get(Math.max(0, Math.min(mTalkeyNum, mTalkeys.size() - 1)));
            slotRect(talkey, mTalkeyRect);
            canvas.drawBitmap(talkey, null, mTalkeyRect, mBitmapPaint);
        }
        if (mShowDragBox && mBitTouch != null) {
            canvas.drawBitmap(mBitTouch, null, mDragBox, mBitmapPaint);
            canvas.drawRect(mDragBox, mBoxPaint);
        }
    }

    /**
     * The slot cell of the talkey: a third of the view each way, slot 0 top left, 4 in the centre,
     * 8 bottom right. The bitmap keeps its aspect ratio, centred in the cell.
     */
    private void slotRect(Bitmap bitmap, RectF out) {
        int slot = Math.max(0, Math.min(mPosition, SLOTS_PER_ROW * SLOTS_PER_ROW - 1));
        float cellW = getWidth() / (float) SLOTS_PER_ROW;
        float cellH = getHeight() / (float) SLOTS_PER_ROW;
        float left = (slot % SLOTS_PER_ROW) * cellW;
        float top = (slot / SLOTS_PER_ROW) * cellH;
        float scale = Math.min(cellW / bitmap.getWidth(), cellH / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        out.set(left + (cellW - w) / 2, top + (cellH - h) / 2,
                left + (cellW + w) / 2, top + (cellH + h) / 2);
    }

    /**
     * Handles one touch event passed on by the host's OnTouchListener. Always consumes it.
     */
    public boolean touchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mOnHideWidgetsListener != null) {
                    mOnHideWidgetsListener.onHideStillshotWidgets();
                }
                mDragging = true;
                if (mDrawingIsEnabled) {
                    mPath.reset();
                    mPath.moveTo(x, y);
                } else if (mStickeyIsEnabled && mBitTouch != null) {
                    moveDragBox(x, y);
                    mShowDragBox = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    return true;
                }
                if (mDrawingIsEnabled) {
                    mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                } else if (mShowDragBox) {
                    moveDragBox(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    if (mDrawingIsEnabled) {
                        mPath.lineTo(x, y);
                        if (mLayerCanvas != null) {
                            mLayerCanvas.drawPath(mPath, mBrushPaint);
                        }
                        mPath.reset();
                    } else if (mShowDragBox) {
                        moveDragBox(x, y);
                        dragBoxStopped(true);
                    }
                }
                mDragging = false;
                invalidate();
                if (mOnShowWidgetsListener != null) {
                    mOnShowWidgetsListener.onShowStillshotWidgets(mDrawingIsEnabled || mStickeyIsEnabled, false);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setDragging(false);
                if (mOnShowWidgetsListener != null) {
                    mOnShowWidgetsListener.onShowStillshotWidgets(false, false);
                }
                return true;
            default:
                break;
        }
        mLastX = x;
        mLastY = y;
        invalidate();
        return true;
    }

    private void moveDragBox(float x, float y) {
        float halfW = mBitTouch.getWidth() / 2f;
        float halfH = mBitTouch.getHeight() / 2f;
        mDragBox.set(x - halfW, y - halfH, x + halfW, y + halfH);
    }

    /**
     * Ends the drag box of the clone sticker. With keep the clone is stamped where the box stands;
     * either way the box is no longer shown.
     */
    public void dragBoxStopped(boolean keep) {
        if (keep && mShowDragBox && mBitTouch != null && mLayerCanvas != null) {
            mLayerCanvas.drawBitmap(mBitTouch, null, mDragBox, mBitmapPaint);
        }
        mShowDragBox = false;
        invalidate();
    }

    /**
     * false drops the touch under way: its unfinished stroke and its drag box are discarded.
     */
    public void setDragging(boolean dragging) {
        mDragging = dragging;
        if (!dragging) {
            mPath.reset();
            mShowDragBox = false;
            invalidate();
        }
    }

    public void setBrushColor(int color) {
        mBrushPaint.setColor(color);
    }

    /**
     * The colour behind the picture (the text background of the editor).
     */
    public void setSelColor(int color) {
        setBackgroundColor(color);
    }

    public void setDrawingIsEnabled(boolean enabled) {
        mDrawingIsEnabled = enabled;
    }

    public void setStickeyIsEnabled(boolean enabled) {
        mStickeyIsEnabled = enabled;
    }

    /**
     * The bitmap that the sticker mode clones at each touch.
     */
    public void setBitTouch(Bitmap bitmap) {
        mBitTouch = bitmap;
    }

    /**
     * Clears the strokes and stickers drawn on the layer.
     */
    public void clearPen() {
        if (mLayer != null) {
            mLayer.eraseColor(Color.TRANSPARENT);
        }
        mPath.reset();
        invalidate();
    }

    /**
     * Clears the layer, the frame sticker and any touch under way.
     */
    public void reset() {
        setDragging(false);
        mBitSticker = null;
        clearPen();
    }

    /**
     * Draws the sticker onto the layer with its top left corner at (left, top).
     */
    public void addNewSticker(Bitmap bitmap, int left, int top) {
        if (bitmap != null && mLayerCanvas != null) {
            mLayerCanvas.drawBitmap(bitmap, left, top, mBitmapPaint);
            invalidate();
        }
    }

    /**
     * Copies the part of the bitmap inside rect onto the same place of the layer, e.g. the sticker
     * bounds out of a capture of a sticker view laid over this one.
     */
    public void addNewSticker(Bitmap bitmap, RectF rect) {
        if (bitmap != null && rect != null && mLayerCanvas != null) {
            Rect src = new Rect();
            rect.round(src);
            mLayerCanvas.drawBitmap(bitmap, src, rect, mBitmapPaint);
            invalidate();
        }
    }

    /**
     * The frame sticker, drawn over the whole view while the drag key is on.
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
     * Adds one frame of the talkey overlay.
     */
    public void addNewBitMoji(Bitmap bitmap) {
        if (bitmap != null) {
            mTalkeys.add(bitmap);
        }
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
