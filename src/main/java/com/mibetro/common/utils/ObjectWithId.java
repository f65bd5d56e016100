/*
 * Contract for objects that expose an integer id, as IdAndName does.
 */
package com.mibetro.common.utils;

public interface ObjectWithId {
    int getId();
}
