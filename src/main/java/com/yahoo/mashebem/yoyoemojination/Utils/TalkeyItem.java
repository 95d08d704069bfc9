/*
 * Wraps an item URL together with the Poster it came from, reporting item type 11.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import com.yahoo.mashebem.yoyoemojination.Models.Poster;

public class TalkeyItem extends Item{
    private Poster mPoster;

    public TalkeyItem(String url, Poster mPoster) {
        super(url);
        this.mPoster = mPoster;
    }

    public Poster getmPoster() {
        return mPoster;
    }

    @Override
    public int getItemType() {
        return 11;
    }
}
