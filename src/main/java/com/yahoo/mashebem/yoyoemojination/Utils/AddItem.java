/*
 * Holds a Poster and an int position alongside the id passed to the Item base class, and reports
 * the fixed item type 9.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import com.yahoo.mashebem.yoyoemojination.Models.Poster;

public class AddItem extends Item {


    private int mPosition;
    private Poster mPoster;
     public AddItem(String id, int position, Poster poster){

          super(id);
         mPosition=position;
         mPoster=poster;
     }

    public int getmPosition() {
        return mPosition;
    }

    public void setmPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    public Poster getmPoster() {
        return mPoster;
    }

    public void setmPoster(Poster mPoster) {
        this.mPoster = mPoster;
    }

    /**
     * Returns the constant 9 whatever poster or position is held.
     */
    @Override
    public int getItemType() {
        return 9;
    }
}
