package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A text sticker that the user moves by dragging it and scales by dragging the round button at its
 * bottom right corner. While it is dragged a trash circle shows at the bottom centre of the view;
 * let go over it, the text is removed and the trash listener is told. Every other finished touch is
 * reported to the shot listener. With auto newline the lines are wrapped to the view's width.
 * wrecked() hides the border and buttons before a capture.
 */
public class TextStickerView extends View {

    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_SCALE = 2;
    private static final float TEXT_SIZE_SP = 32f;
    private static final int LINE_PADDING = 4;

    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mWidgetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mText = "";
    private final List<String> mLines = new ArrayList<>();
    private final Rect mTextRect = new Rect();
    private final RectF mDstRect = new RectF();
    private boolean mAutoNewline = false;
    private int mAlpha = 255;
    private float mCenterX = -1, mCenterY = -1;
    private float mScale = 1f;
    private boolean mShowWidgets = true;
    private int mMode = MODE_NONE;
    private float mLastX, mLastY;

    private OnTrashTextListener mOnTrashTextListener;
    private mShotTexrListener mOnShotListener;

    public TextStickerView(Context context) {
        super(context);
        init();
    }

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));
        mWidgetPaint.setColor(Color.WHITE);
        mWidgetPaint.setStyle(Paint.Style.STROKE);
        mWidgetPaint.setStrokeWidth(3f);
        mButtonPaint.setColor(Color.WHITE);
        mButtonPaint.setAlpha(160);
    }

    public interface OnTrashTextListener {
        void onTrashText();
    }

    public interface mShotTexrListener {
        void onshotTexrWidgets();
    }

    public void setTrashTextListener(OnTrashTextListener listener) {
        mOnTrashTextListener = listener;
    }

    public void setListeners(mShotTexrListener listener) {
        mOnShotListener = listener;
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        layoutText();
        invalidate();
    }

    /**
     * The colour keeps the alpha set by updateTransPos.
     */
    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        mTextPaint.setAlpha(mAlpha);
        invalidate();
    }

    public void setAutoNewline(boolean autoNewline) {
        mAutoNewline = autoNewline;
        layoutText();
        invalidate();
    }

    public void setTextTypeFace(Typeface typeface) {
        mTextPaint.setTypeface(typeface);
        layoutText();
        invalidate();
    }

    /**
     * The text's alpha, 0 to 255.
     */
    public void updateTransPos(int alpha) {
        mAlpha = alpha;
        mTextPaint.setAlpha(alpha);
        invalidate();
    }

    /**
     * Puts the text back in the middle of the view at its first size, with its border shown.
     */
    public void resetView() {
        mCenterX = getWidth() > 0 ? getWidth() / 2f : -1;
        mCenterY = getHeight() > 0 ? getHeight() / 2f : -1;
        mScale = 1f;
        mShowWidgets = true;
        mMode = MODE_NONE;
        invalidate();
    }

    /**
     * Hides the border and the buttons, so a capture of the view shows the text alone. They show
     * again at the next touch.
     */
    public void wrecked() {
        mShowWidgets = false;
        mMode = MODE_NONE;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mCenterX < 0 || mCenterY < 0) {
            mCenterX = w / 2f;
            mCenterY = h / 2f;
        }
        layoutText();
    }

    /**
     * Splits the text into its lines (wrapped to the view's width with auto newline) and stacks
     * their bounds into mTextRect.
     */
    private void layoutText() {
        mLines.clear();
        float maxWidth = getWidth() - 4 * Constants.STICKER_BTN_HALF_SIZE;
        for (String paragraph : mText.split("\n", -1)) {
            String rest = paragraph;
            if (mAutoNewline && maxWidth > 0) {
                while (rest.length() > 0) {
                    int count = mTextPaint.breakText(rest, true, maxWidth, null);
                    count = Math.max(count, 1);
                    // A line ends at its last space rather than inside a word, if it has one.
                    int space = rest.lastIndexOf(' ', count);
                    if (count < rest.length() && rest.charAt(count) != ' ' && space > 0) {
                        count = space + 1;
                    }
                    mLines.add(rest.substring(0, count));
                    rest = rest.substring(count);
                }
                if (paragraph.isEmpty()) {
                    mLines.add("");
                }
            } else {
                mLines.add(rest);
            }
        }
        int lineHeight = lineHeight();
        mTextRect.setEmpty();
        for (int i = 0; i < mLines.size(); i++) {
            Rect line = new Rect(0, 0, (int) Math.ceil(mTextPaint.measureText(mLines.get(i))), lineHeight);
            if (i == 0) {
                mTextRect.set(line);
            } else {
                RectUtil.rectAddV(mTextRect, line, LINE_PADDING);
            }
        }
    }

    private int lineHeight() {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * The text block's bounds on the view, around its centre and at its scale.
     */
    private void updateDstRect() {
        mDstRect.set(mCenterX - mTextRect.width() / 2f, mCenterY - mTextRect.height() / 2f,
                mCenterX + mTextRect.width() / 2f, mCenterY + mTextRect.height() / 2f);
        RectUtil.scaleRect(mDstRect, mScale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mText.isEmpty()) {
            return;
        }
        updateDstRect();
        canvas.save();
        canvas.scale(mScale, mScale, mCenterX, mCenterY);
        float left = mCenterX - mTextRect.width() / 2f;
        float top = mCenterY - mTextRect.height() / 2f;
        float step = Math.max(lineHeight(), 30) + LINE_PADDING;
        float ascent = mTextPaint.getFontMetrics().ascent;
        for (int i = 0; i < mLines.size(); i++) {
            canvas.drawText(mLines.get(i), left, top + i * step - ascent, mTextPaint);
        }
        canvas.restore();
        if (mShowWidgets) {
            canvas.drawRect(mDstRect, mWidgetPaint);
            canvas.drawCircle(mDstRect.right, mDstRect.bottom, Constants.STICKER_BTN_HALF_SIZE, mButtonPaint);
            if (mMode == MODE_MOVE) {
                StickerView.drawTrash(this, canvas, mButtonPaint, mWidgetPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mText.isEmpty()) {
            return false;
        }
        updateDstRect();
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
                    mCenterX += x - mLastX;
                    mCenterY += y - mLastY;
                } else if (mMode == MODE_SCALE) {
                    // The corner follows the finger: the scale changes by the ratio of the
                    // finger's and the corner's distances from the centre.
                    float oldDist = (float) Math.hypot(mLastX - mCenterX, mLastY - mCenterY);
                    float newDist = (float) Math.hypot(x - mCenterX, y - mCenterY);
                    float scale = newDist / oldDist;
                    if (oldDist > 0 && mDstRect.width() * scale > 2 * Constants.STICKER_BTN_HALF_SIZE) {
                        mScale *= scale;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                boolean trashed = mMode == MODE_MOVE && StickerView.overTrash(this, x, y);
                mMode = MODE_NONE;
                if (trashed) {
                    setText("");
                    if (mOnTrashTextListener != null) {
                        mOnTrashTextListener.onTrashText();
                    }
                } else {
                    invalidate();
                    if (mOnShotListener != null) {
                        mOnShotListener.onshotTexrWidgets();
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
