package com.yahoo.mashebem.yoyoemojination.Utils;

import android.Manifest;

/**
 * The permissions asked before the camera and gallery pickers.
 * SelfeyEmojiActivity.onRequestPermissionsResult reads the results in this order: camera, read,
 * write.
 */
public class Permissions {

    public static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
