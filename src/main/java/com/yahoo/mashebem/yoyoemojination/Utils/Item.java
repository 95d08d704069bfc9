package com.yahoo.mashebem.yoyoemojination.Utils;

/**
 * The abstract base of every feed and comment row. The row classes pass their title to this
 * constructor and return their view type from getItemType().
 */
public abstract class Item {
    private String itemTitle;

    public Item(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public abstract int getItemType();
}
