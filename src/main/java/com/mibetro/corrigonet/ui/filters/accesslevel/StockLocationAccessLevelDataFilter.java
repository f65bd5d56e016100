/*
 * Offers the StockLocationAccessLevel values as a filter that starts on FULL_ACCESS, and turns the
 * current choice into a boolean message filter for online requests. The nested factory is built
 * with the attribute name "al". For each enum data holder it returns a generator whose
 * createMessageFilter reads the holder's value only when called, so a later change of selection
 * shows up in the next message filter it creates.
 */
package com.mibetro.corrigonet.ui.filters.accesslevel;

import com.mibetro.common.filters.FilterByBoolean;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.datasources.filters.data.EnumDataHolder;
import com.mibetro.common.ui.datasources.filters.filters.DataFilterByEnum;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.filters.online.SingleAttributeOnlineFilterGeneratorFactory;
import com.mibetro.corrigonet.R;

public class StockLocationAccessLevelDataFilter extends DataFilterByEnum<StockLocationAccessLevel, OnlineFilterGenerator> {

    public StockLocationAccessLevelDataFilter() {
        super(LS.fromResId(R.string.Filter_Title_AccessLevel), StockLocationAccessLevel.FULL_ACCESS, new FilterGeneratorFactory());
    }

    public StockLocationAccessLevelDataFilter(ParcelReader in) {
        super(in);
    }

    @Override
    public boolean isEnoughForRequest() {
        return false;
    }

    static class FilterGeneratorFactory extends SingleAttributeOnlineFilterGeneratorFactory<EnumDataHolder<StockLocationAccessLevel>> {
        FilterGeneratorFactory() {
            super("al");
        }

        FilterGeneratorFactory(ParcelReader in) {
            super(in);
        }

        @Override
        protected OnlineFilterGenerator getFilterGenerator(final String xmlAttribute, final EnumDataHolder<StockLocationAccessLevel> dataHolder) {
            return new OnlineFilterGenerator() {
                @Override
                public MessageFilter createMessageFilter() {
                    // Example: with READ_ONLY selected this builds a FilterByBoolean on
                    // xmlAttribute with false, and with FULL_ACCESS it builds one with true.
                    return new FilterByBoolean(xmlAttribute, dataHolder.getValue().getAccessLevel());
                }
            };
        }
    }
}
