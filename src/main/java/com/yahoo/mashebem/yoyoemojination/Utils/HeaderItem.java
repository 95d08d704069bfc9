/*
 * A list item of type 0 that carries a heading, a position and a Comments object, but no Poster.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import com.yahoo.mashebem.yoyoemojination.Models.Comments;

public class HeaderItem extends Item {
    private int mPosition;
    private Comments mComments;

    public HeaderItem(String heading, int mPosition, Comments mComments) {
        super(heading);
        this.mPosition = mPosition;
        this.mComments = mComments;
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

    @Override
    public int getItemType() {
        // The code 0 marks the header, unlike GridItem's 1 and GreedItem's 2.
        return 0;
    }
}
