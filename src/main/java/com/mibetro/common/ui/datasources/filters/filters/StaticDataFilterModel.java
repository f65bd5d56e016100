/*
 * Describes which StaticData class a static-data filter lists and how to sort it. It loads that
 * list from the loading context's static data and makes a fresh empty item named All with server
 * id 0. The class and the sort order are its only state, parcelled in that order.
 */
package com.mibetro.common.ui.datasources.filters.filters;

import com.mibetro.common.Tools;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.utils.IdAndName;
import com.mibetro.corrigonet.staticdata.StaticData;
import com.mibetro.corrigonet.staticdata.StaticDataManager;

import java.util.List;

public class StaticDataFilterModel<T extends StaticData> implements MibetroParcelable
{
    private Class<T> _clazz;
    private StaticDataManager.SortBy _sortBy;

    public StaticDataFilterModel(ParcelReader in)
    {
        //noinspection unchecked
        _clazz = in.readSerializedClassObject();
        _sortBy = (StaticDataManager.SortBy) in.readSerializable();
    }
    
    public StaticDataFilterModel(Class<T> clazz)
    {
        this(clazz, StaticDataManager.SortBy.DisplayAs);
    }

    public StaticDataFilterModel(Class<T> clazz, StaticDataManager.SortBy sortBy)
    {
        _clazz = clazz;
        _sortBy = sortBy;
    }
    
    public List<T> loadStaticDataList(DataSourceLoadingContext loadingContext)
    {
        // Each call asks the context's static data for every item of the class in the chosen
        // order; nothing is cached here.
        return loadingContext.getStaticData().getAll(_clazz, _sortBy);
    }
    
    public T getEmptyItem()
    {
        // A new instance is made on every call, so callers never share or alter one another's
        // empty item.
        final T item = Tools.newInstance(_clazz);
        item.setServerId(0);
        item.setDisplayableName("All");
        return item;
    }

    public IdAndName idAndNameFromStaticData(T staticData)
    {
        return new IdAndName(staticData);
    }

    public void writeToParcel(ParcelWriter dest)
    {
        dest.writeSerializedClassObject(_clazz);
        dest.writeSerializable(_sortBy);
    }
}
