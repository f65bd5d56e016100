/*
 * Holds the single monitor object that Dao write methods synchronize on, shared by every Dao
 * instance.
 */
package com.mibetro.common.persistence;

public final class DaoLock {

    public static final Object GLOBAL_LOCK = new Object();

    private DaoLock() {
    }

}
