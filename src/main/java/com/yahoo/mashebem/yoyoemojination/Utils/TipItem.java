package com.yahoo.mashebem.yoyoemojination.Utils;

/**
 * The tip row of the comment list. The title is the post id, which bindTipItem hands to the animate
 * listener.
 */
public class TipItem extends Item {
    private String tip;

    public TipItem(String title, String tip) {
        super(title);
        this.tip = tip;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    @Override
    public int getItemType() {
        // Item type 6, shown by CommentListAdapter's TipViewHolder.
        return 6;
    }
}
