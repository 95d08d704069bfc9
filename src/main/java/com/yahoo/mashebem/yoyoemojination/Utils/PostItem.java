/*
 * Wraps a Poster in a titled Item for list display; getItemType returns the constant 7 to mark
 * this kind of item.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import com.yahoo.mashebem.yoyoemojination.Models.Poster;

public class PostItem extends Item {

    private Poster mPoster;


    public PostItem(String title, Poster mPoster) {
        super(title);
        this.mPoster = mPoster;
    }

    public Poster getmPoster() {
        return mPoster;
    }



    @Override
    public int getItemType() {
        return 7;
    }
}
