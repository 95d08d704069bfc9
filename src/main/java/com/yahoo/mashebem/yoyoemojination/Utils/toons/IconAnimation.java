/*
 * Plays a grow-in effect on one view. The view is first shrunk, then its two scale properties are
 * animated together from 0 to full size over 300 ms with an accelerating curve.
 */
package com.yahoo.mashebem.yoyoemojination.Utils.toons;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.yahoo.mashebem.yoyoemojination.R;

public class IconAnimation {

    private View heartRed;
    /**
     * One interpolator is shared by every instance.
     */
    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();


    public IconAnimation(View heartRed){
        this.heartRed = heartRed;
    }


    public void animatIcon(Context context){
        /**
         * animate the heart red icon.
         */
        AnimatorSet animatorSet = new AnimatorSet();

        // The small starting scale keeps the view shrunk until the animators begin; they then
        // start from 0, not 0.1.
        heartRed.setScaleX(0.1f);
        heartRed.setScaleY(0.1f);

        ObjectAnimator bounceAnimX = ObjectAnimator.ofFloat(heartRed, context.getString(R.string.scale_y), 0, 1f);
        bounceAnimX.setDuration(300);
        bounceAnimX.setInterpolator(ACCELERATE_INTERPOLATOR);

        ObjectAnimator bounceAnimY = ObjectAnimator.ofFloat(heartRed, context.getString(R.string.scale_x), 0, 1f);
        bounceAnimY.setDuration(300);
        bounceAnimY.setInterpolator(ACCELERATE_INTERPOLATOR);

        // Both axes run at the same time, so the view grows evenly.
        animatorSet.playTogether(bounceAnimX, bounceAnimY);
        animatorSet.start();

    }


}
