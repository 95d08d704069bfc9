/*
 * Holds two Firebase Storage path prefixes, one for photos and one for talkeys.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

public class FilePaths {

    // firebase storage
    public static final String FIREBASE_IMAGE_STORAGE = "photos/users/";

    public static final String FIREBASE_TALKEY_STORAGE = "talkeys/users/";
}
