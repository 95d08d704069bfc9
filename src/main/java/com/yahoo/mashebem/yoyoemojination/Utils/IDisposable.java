/*
 * One method for releasing an object's resources.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

public interface IDisposable {
    void dispose();
}
