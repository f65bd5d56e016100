/*
 * Builds online filter generators that turn the current selection of an id-and-name data holder
 * into a FilterByParentServerId message filter. The filter is keyed by the XML attribute name kept
 * in the single-attribute base factory.
 */
package com.mibetro.common.ui.datasources.filters.online;

import com.mibetro.common.filters.FilterByParentServerId;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.datasources.filters.data.IdAndNameDataHolder;
import com.mibetro.common.utils.IdAndName;

public class OnlineFilterByServerIdGeneratorFactory extends SingleAttributeOnlineFilterGeneratorFactory<IdAndNameDataHolder> {
    private OnlineFilterByServerIdGeneratorFactory(ParcelReader in) {
        super(in);
    }

    public OnlineFilterByServerIdGeneratorFactory(String xmlAttrName) {
        super(xmlAttrName);
    }

    @Override
    protected OnlineFilterGenerator getFilterGenerator(final String xmlAttribute,
                                                       final IdAndNameDataHolder dataHolder) {
        return new OnlineFilterGenerator() {
            @Override
            public MessageFilter createMessageFilter() {
                // The selection is read only when createMessageFilter runs, not when the generator
                // is made. It is cast to IdAndName, so it must be of that type or the cast throws.
                return new FilterByParentServerId(xmlAttribute, ((IdAndName) dataHolder.getCurrentSelection()).getId());
            }
        };
    }
}
