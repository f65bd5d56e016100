/*
 * Base for online filter generator factories that need one XML attribute name. The name is set at
 * construction or read from a parcel, and writeToParcel writes it back. It is passed, with the
 * data holder, to the subclass's getFilterGenerator. The context argument is not used on this
 * path.
 */
package com.mibetro.common.ui.datasources.filters.online;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.FilterDataHolder;

public abstract class SingleAttributeOnlineFilterGeneratorFactory<DataHolder extends FilterDataHolder>
        implements OnlineFilterGeneratorFactory<DataHolder> {
    private String _xmlAttrName;

    protected SingleAttributeOnlineFilterGeneratorFactory() {
    }

    public SingleAttributeOnlineFilterGeneratorFactory(ParcelReader in) {
        // Reads exactly the one string that writeToParcel writes, so the two must stay in step.
        _xmlAttrName = in.readString();
    }

    protected SingleAttributeOnlineFilterGeneratorFactory(String xmlAttrName) {
        _xmlAttrName = xmlAttrName;
    }

    @Override
    public OnlineFilterGenerator getFilterGenerator(BaseContext context, DataHolder dataHolder) {
        return getFilterGenerator(_xmlAttrName, dataHolder);
    }

    protected abstract OnlineFilterGenerator getFilterGenerator(String xmlAttribute,
                                                                DataHolder dataHolder);

    @Override
    public void writeToParcel(ParcelWriter dest) {
        dest.writeString(_xmlAttrName);
    }
}
