/*
 * A host callback that removes the sel-yoyo fragment.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

public interface ICallback {
    void removeSelYoyoFragment();
}
