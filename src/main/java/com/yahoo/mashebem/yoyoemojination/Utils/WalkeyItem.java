/*
 * Pairs a name, handed to Item, with a Poster, and reports 12 as its item type.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import com.yahoo.mashebem.yoyoemojination.Models.Poster;

public class WalkeyItem extends Item {

    private Poster mPoster;

    public WalkeyItem(String name, Poster poster) {
        super(name);
        this.mPoster = poster;
    }

    public Poster getmPoster() {
        return mPoster;
    }

    @Override
    public int getItemType() {

        return 12;
    }
}
