/*
 * A list item of type 2 that carries a heading, a position, a Comments object and a Poster, with a
 * getter and setter for each.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import com.yahoo.mashebem.yoyoemojination.Models.Comments;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;

public class GreedItem extends Item {
    private int mPosition;
    private Comments mComments;
    private Poster mPoster;

    public GreedItem(String heading, int mPosition, Comments mComments, Poster poster) {
        super(heading);
        this.mPosition = mPosition;
        this.mComments = mComments;
        this.mPoster = poster;
    }

    public int getmPosition() {
        return mPosition;
    }

    public void setmPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    public Comments getmComments() {
        return mComments;
    }

    public void setmComments(Comments mComments) {
        this.mComments = mComments;
    }

    public Poster getPoster(){
        return mPoster;
    }

    public void setPoster(Poster poster){
        this.mPoster = poster;
    }

    @Override
    public int getItemType() {
        // The code 2 sets this item apart from GridItem, which returns 1, and HeaderItem, which
        // returns 0.
        return 2;
    }
}
