package com.yahoo.mashebem.yoyoemojination.Models;

/**
 * An asset or tag document in Firestore (e.g. challenger/tag read by MainActivity), with its path
 * and its priority counter.
 */
public class Assets {
    private String id;
    private String path;
    private long priority;

    /**
     * Needed by Firestore to create the object before filling it through setters.
     */
    public Assets() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getPriority() {
        return priority;
    }

    public void setPriority(long priority) {
        this.priority = priority;
    }
}
