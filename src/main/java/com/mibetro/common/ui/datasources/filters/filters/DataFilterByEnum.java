/*
 * Defines a data filter whose value is one constant of a Displayable enum, held in an
 * EnumDataHolder and edited through a UIFilterByEnum.
 */
package com.mibetro.common.ui.datasources.filters.filters;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.datasources.filters.FilterGeneratorFactory;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;
import com.mibetro.common.ui.datasources.filters.data.EnumDataHolder;
import com.mibetro.common.ui.filters.UIFilter;
import com.mibetro.common.ui.filters.UIFilterByEnum;

import java.util.Arrays;
import java.util.List;

public class DataFilterByEnum<EnumT extends Enum<EnumT> & Displayable, FilterGeneratorT> extends
    SimpleDataFilter<EnumDataHolder<EnumT>, FilterGeneratorT>
{
    protected DataFilterByEnum(ParcelReader in)
    {
        super(in);
    }

    public DataFilterByEnum(LS uiLabel, EnumT initialValue,
                            FilterGeneratorFactory<EnumDataHolder<EnumT>, FilterGeneratorT> factory)
    {
        super(uiLabel, new EnumDataHolder<EnumT>(initialValue), factory);
    }

    public List<EnumT> getAvailableValues()
    {
        // The choices come from the holder's getEnumValues wrapped by Arrays.asList, so the
        // returned list is fixed-size and backed by that array.
        return Arrays.asList(getDataHolder().getEnumValues());
    }

    public boolean isEnoughForRequest()
    {
        // Always true, so whatever constant is selected, the filter counts as enough for a
        // request.
        return true;
    }

    public UIFilter createUIFilter()
    {
        return new UIFilterByEnum<EnumT>(this);
    }
}
