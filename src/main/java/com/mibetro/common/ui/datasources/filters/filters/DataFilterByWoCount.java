/*
 * Defines a data filter on a count held in a WoCountDataHolder, starting from
 * WoCountDataHolder.createEmpty and edited through a UIFilterByCount. Its nested OnlineFactory is
 * stateless and yields generators whose message filter is a FilterByCount over the holder.
 */
package com.mibetro.common.ui.datasources.filters.filters;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.filters.FilterByCount;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.FilterGeneratorFactory;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;
import com.mibetro.common.ui.datasources.filters.data.WoCountDataHolder;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGeneratorFactory;
import com.mibetro.common.ui.filters.UIFilter;
import com.mibetro.common.ui.filters.UIFilterByCount;

public class DataFilterByWoCount<FilterGeneratorT> extends
    SimpleDataFilter<WoCountDataHolder, FilterGeneratorT>
{
    /**
     * This constructor is private, so other classes cannot call it directly. All of the parcelled
     * state belongs to the superclass.
     */
    private DataFilterByWoCount(ParcelReader in)
    {
        super(in);
    }

    public DataFilterByWoCount(LS uiLabel, 
                               FilterGeneratorFactory<WoCountDataHolder, FilterGeneratorT> factory)
    {
        super(uiLabel, WoCountDataHolder.createEmpty(), factory);
    }

    public UIFilter createUIFilter()
    {
        return new UIFilterByCount(this);
    }

    public static class OnlineFactory implements OnlineFilterGeneratorFactory<WoCountDataHolder>
    {
        public OnlineFactory()
        {
        }

        /**
         * Reads nothing, matching writeToParcel, which writes nothing because the factory has no
         * fields.
         */
        public OnlineFactory(ParcelReader in)
        {
        }

        public OnlineFilterGenerator getFilterGenerator(final BaseContext context,
                                                        final WoCountDataHolder dataFilter)
        {
            return new OnlineFilterGenerator()
            {
                public MessageFilter createMessageFilter()
                {
                    // Each call captures the holder itself rather than a copied count, and builds
                    // a new FilterByCount from it.
                    return new FilterByCount(dataFilter);
                }
            };
        }

        public void writeToParcel(ParcelWriter dest)
        {
        }
    }
}
