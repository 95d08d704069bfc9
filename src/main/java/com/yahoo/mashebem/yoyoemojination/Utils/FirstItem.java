/*
 * List item that bundles a position, a Comments object and a Poster, and reports item type 8 so a
 * list adapter can choose how to show it.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import com.yahoo.mashebem.yoyoemojination.Models.Comments;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;

public class FirstItem extends Item{

    private int mPosition;
    private Comments mComments;
    private Poster mPoster;

    public FirstItem(String name, int position, Comments comments, Poster poster) {
        super(name);
        this.mPosition = position;
        this.mComments = comments;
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

    public Poster getPoster() {
        return mPoster;
    }

    public void setPoster(Poster mPoster) {
        this.mPoster = mPoster;
    }

    /**
     * A fixed constant, independent of the stored fields.
     */
    @Override
    public int getItemType() {
        return 8;
    }
}
