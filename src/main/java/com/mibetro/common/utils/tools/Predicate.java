/*
 * A single-method test of whether one value meets a condition.
 */
package com.mibetro.common.utils.tools;

public interface Predicate<T> {

    boolean matches(T val);
}
