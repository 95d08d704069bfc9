/*
 * A view that always measures its height with the width's constraint, so grid cells come out
 * square.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 Create a square image by overriding the on measure
 */
public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * With an exact 120px width spec, both sides are measured against 120px and the view comes out
     * 120 by 120.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Make it a square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
