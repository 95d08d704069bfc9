/*
 * A list item holding one reply comment and an int position, passing its header up to Item.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import com.yahoo.mashebem.yoyoemojination.Models.Comments;

public class ReplyItem extends Item{

    private int mPosition;
    private Comments mComments;

    public ReplyItem(String header, int mPosition, Comments mComments) {
        super(header);
        this.mPosition = mPosition;
        this.mComments = mComments;
    }

    /**
     * Fixed type code 5 identifying reply rows among Item types.
     */
    @Override
    public int getItemType() {
        return 5;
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
}
