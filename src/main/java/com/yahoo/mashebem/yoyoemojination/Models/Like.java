package com.yahoo.mashebem.yoyoemojination.Models;

/**
 * A like document in Firestore. type is true for a double like and false for a single like.
 */
public class Like {
    private boolean type;

    /**
     * Needed by Firestore to create the object before filling it through setters.
     */
    public Like() {

    }

    public boolean getType() {
        return type;
    }

    public void setType(boolean type) {
        this.type = type;
    }
}
