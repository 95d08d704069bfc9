package com.yahoo.mashebem.yoyoemojination.Models;

import java.util.ArrayList;

/**
 * One sticker category, tab or selector row. url holds the category name or an image url, id a
 * label (FindFriendActivity reuses it for a contact: id the phone number, url the name), index the
 * tab order, sel the framed row and posters the grid content.
 */
public class Stickers {
    private String id;
    private String url;
    private int index;
    private boolean sel;
    private ArrayList<Poster> posters;

    public Stickers() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean getSel() {
        return sel;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }

    public ArrayList<Poster> getPosters() {
        return posters;
    }

    public void setPosters(ArrayList<Poster> posters) {
        this.posters = posters;
    }
}
