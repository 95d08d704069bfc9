/*
 * Chooses the like icon for a TextView or an ImageView from two flags, with isAlike taking
 * precedence over isLiked. For the TextView, the liked states also switch the text to the primary
 * dark colour.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.yahoo.mashebem.yoyoemojination.R;

public class SetIcons {

    /**
     * Null flags throw NullPointerException on unboxing, as declared.
     */
    public void setAlike(TextView alike, Boolean isLiked, Boolean isAlike, Context mContext) throws NullPointerException {
        if(isAlike) {
            alike.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.ic_yoyo_emonjis, 0, 0);
            alike.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
        } else {
            if(isLiked) {
                alike.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.ic_fav, 0, 0);
                alike.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
            } else {
                // The text colour is left unchanged in this state, so a view previously set to the
                // primary dark colour keeps it.
                alike.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.ic_yoyo_emonjis_black, 0, 0);
            }
        }
    }

    public void setAlike(ImageView alike, Boolean isLiked,  Boolean isAlike) throws NullPointerException {
        if(isAlike) {
            alike.setImageResource(R.drawable.ic_yoyo_emonjis);
        } else {
            if (isLiked) {
                alike.setImageResource(R.drawable.ic_fav);
            } else {
                alike.setImageResource(R.drawable.ic_yoyo_emonjis_grey);
            }
        }
    }


}
