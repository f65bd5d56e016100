/*
 * Defines a data filter over one kind of StaticData, keyed by id and name. Its empty item comes
 * from a StaticDataFilterModel, which is also handed to the UIFilterByStaticData and serialized
 * with the filter.
 */
package com.mibetro.common.ui.datasources.filters.filters;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.FilterGeneratorFactory;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;
import com.mibetro.common.ui.datasources.filters.data.IdAndNameDataHolder;
import com.mibetro.common.ui.filters.UIFilter;
import com.mibetro.common.ui.filters.UIFilterByStaticData;
import com.mibetro.corrigonet.staticdata.StaticData;

public class DataFilterByStaticData<T extends StaticData, FilterGeneratorT> extends
    SimpleDataFilter<IdAndNameDataHolder, FilterGeneratorT>
{
    private StaticDataFilterModel<T> _filterModel;

    private DataFilterByStaticData(ParcelReader in)
    {
        super(in);
        // The model is read after the superclass state, in the same order writeToParcel writes it.
        _filterModel = in.readMibetroParcelable();
    }

    public DataFilterByStaticData(LS uiLabel,
                                  StaticDataFilterModel<T> filterModel,
                                  FilterGeneratorFactory<IdAndNameDataHolder, FilterGeneratorT> factory)
    {
        // The holder starts with the display name of a fresh empty item from the model.
        // filterModel must be non-null, since it is used here before being stored.
        super(uiLabel, new IdAndNameDataHolder(filterModel.getEmptyItem().getDisplayableName()), factory);
        _filterModel = filterModel;
    }

    public UIFilter createUIFilter()
    {
        return new UIFilterByStaticData<T>(this, _filterModel);
    }

    @Override
    public void writeToParcel(ParcelWriter dest)
    {
        super.writeToParcel(dest);
        dest.writeMibetroParcelable(_filterModel);
    }
}
