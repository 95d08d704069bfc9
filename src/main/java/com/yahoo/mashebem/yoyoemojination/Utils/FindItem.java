package com.yahoo.mashebem.yoyoemojination.Utils;

import com.yahoo.mashebem.yoyoemojination.Models.User;

import java.util.ArrayList;

/**
 * Holds the User list shown in a find or shout-out row of the main list.
 */
public class FindItem extends Item {

    private ArrayList<User> data;

    /**
     * Only title reaches Item. The list is kept by reference.
     */
    public FindItem(String title, ArrayList<User> data) {
        super(title);
        this.data = data;
    }

    public ArrayList<User> getData() {
        return data;
    }

    @Override
    public int getItemType() {
        // Item type 10, shown by MainListAdapter's FindViewHolder.
        return 10;
    }
}
