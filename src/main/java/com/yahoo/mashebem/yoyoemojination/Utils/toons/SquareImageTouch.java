package com.yahoo.mashebem.yoyoemojination.Utils.toons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The GridView of the sticker and talkey pickers, measured square (its height follows its width).
 */
public class SquareImageTouch extends GridView {

    public SquareImageTouch(Context context) {
        super(context);
    }

    public SquareImageTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageTouch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The width spec is passed as the height spec, as SquareImageView does, so the grid is square.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
