/*
 * Data holder whose content is a list of records of type T.
 */
package com.mibetro.common.ui.datasources.list;

import com.mibetro.common.ui.datasources.IDataHolder;

import java.util.List;

public interface ListDataHolder<T> extends IDataHolder {
    public List<T> getRecords();
}
