/*
 * PersistState writes the holder and load time along with the data source; ReLoadAfterRestore
 * writes neither, so a restored source is unloaded until loaded again.
 */
package com.mibetro.common.ui.datasources;

public enum PersistIsLoadedState { PersistState, ReLoadAfterRestore }
