/*
 * The host callback that Fragment_policy calls to remove itself.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

public interface IPolicy {
    void removeTsFragment();
}
