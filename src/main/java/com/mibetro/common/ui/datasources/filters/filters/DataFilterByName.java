/*
 * Defines a text-pattern filter held in a SearchPatternDataHolder and edited through a
 * UIFilterByPattern. Its nested OnlineFactory is keyed by an XML attribute name and produces
 * generators whose message filter is a FilterByName of the holder's pattern and that attribute.
 */
package com.mibetro.common.ui.datasources.filters.filters;

import com.mibetro.common.filters.FilterByName;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.datasources.filters.FilterGeneratorFactory;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;
import com.mibetro.common.ui.datasources.filters.data.SearchPatternDataHolder;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.filters.online.SingleAttributeOnlineFilterGeneratorFactory;
import com.mibetro.common.ui.filters.UIFilter;
import com.mibetro.common.ui.filters.UIFilterByPattern;

public class DataFilterByName<FilterGeneratorT> extends
    SimpleDataFilter<SearchPatternDataHolder, FilterGeneratorT>
{
    public DataFilterByName(ParcelReader in)
    {
        super(in);
    }

    public DataFilterByName(LS uiLabel, 
                            FilterGeneratorFactory<SearchPatternDataHolder, FilterGeneratorT> factory)
    {
        super(uiLabel, new SearchPatternDataHolder(""), factory);
    }

    public UIFilter createUIFilter()
    {
        return new UIFilterByPattern(this);
    }

    public static class OnlineFactory
        extends SingleAttributeOnlineFilterGeneratorFactory<SearchPatternDataHolder>
    {
        /**
         * This constructor is private, so other classes can build the factory only from an
         * attribute name. The parcel is passed straight on to the superclass.
         */
        private OnlineFactory(ParcelReader in)
        {
            super(in);
        }

        public OnlineFactory(String xmlAttrName)
        {
            super(xmlAttrName);
        }

        @Override
        protected OnlineFilterGenerator getFilterGenerator(final String xmlAttribute,
                                                final SearchPatternDataHolder dataHolder)
        {
            return new OnlineFilterGenerator()
                {
                    public MessageFilter createMessageFilter()
                    {
                        // The pattern is read from the holder on each call, so edits made after
                        // the generator was created still take effect. The attribute is fixed when
                        // the generator is built.
                        return new FilterByName(dataHolder.getValue(), xmlAttribute);
                    }
                };
        }
    }
}
