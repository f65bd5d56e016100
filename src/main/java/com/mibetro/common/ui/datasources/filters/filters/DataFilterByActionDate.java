/*
 * Defines a date filter whose value lives in a DateDataHolder built from a DateFilterType, and
 * which the UI edits through a UIFilterByDate. Its nested OnlineFactory takes the same holder and
 * returns an online generator whose message filter is a FilterByDate over that holder.
 */
package com.mibetro.common.ui.datasources.filters.filters;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.filters.FilterByDate;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.FilterGeneratorFactory;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;
import com.mibetro.common.ui.datasources.filters.data.DateDataHolder;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGeneratorFactory;
import com.mibetro.common.ui.filters.DateFilterType;
import com.mibetro.common.ui.filters.UIFilter;
import com.mibetro.common.ui.filters.UIFilterByDate;

public class DataFilterByActionDate<FilterGeneratorT> extends
    SimpleDataFilter<DateDataHolder, FilterGeneratorT>
{
    public DataFilterByActionDate(ParcelReader in)
    {
        super(in);
    }

    public DataFilterByActionDate(DateFilterType dateFilterType,
                                  FilterGeneratorFactory<DateDataHolder, FilterGeneratorT> factory)
    {
        // The date filter type supplies both the label and the holder's starting value, so
        // dateFilterType must be non-null.
        super(dateFilterType.getLabel(), new DateDataHolder(dateFilterType), factory);
    }

    public UIFilter createUIFilter()
    {
        return new UIFilterByDate(this);
    }

    public static class OnlineFactory implements OnlineFilterGeneratorFactory<DateDataHolder>
    {
        public OnlineFactory()
        {
        }

        /**
         * The factory has no state, so nothing is read here, which matches writeToParcel writing
         * nothing.
         */
        public OnlineFactory(ParcelReader in)
        {
        }

        public OnlineFilterGenerator getFilterGenerator(
            final BaseContext context, final DateDataHolder dataFilter)
        {
            return new OnlineFilterGenerator()
            {
                // Each call builds a new FilterByDate from the captured holder, rather than
                // building one once when the generator is made.
                public MessageFilter createMessageFilter()
                {
                    return new FilterByDate(dataFilter);
                }
            };
        }

        public void writeToParcel(ParcelWriter dest)
        {
        }
    }
}
