/*
 * An Item subtype carrying a title and a list of Poster objects, identified by item type 4.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import com.yahoo.mashebem.yoyoemojination.Models.Poster;

import java.util.ArrayList;

public class ChallengeItem extends Item{

    private ArrayList<Poster> data;



    public ChallengeItem(String title, int initialStars, ArrayList<Poster> data) {
        super(title);
        this.data = data;
    }

    public ArrayList<Poster> getData() {
        return data;
    }

    /**
     * Stores the given list reference without copying it.
     */
    public void setData(ArrayList<Poster> data) {
        this.data = data;
    }

    @Override
    public int getItemType() {
        return 4;
    }
}
