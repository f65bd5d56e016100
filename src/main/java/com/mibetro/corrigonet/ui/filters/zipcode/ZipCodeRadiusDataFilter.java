/*
 * Builds the search-radius filter for one zip code and turns its holder into a zip-code message
 * filter. OnlineFactory carries no state: both constructors are empty and writeToParcel writes
 * nothing. Each message filter pairs the holder's zip code with a radius that
 * ProvidersSearchHelper derives from the context and the selected RadiusKind.
 */
package com.mibetro.corrigonet.ui.filters.zipcode;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGeneratorFactory;
import com.mibetro.common.ui.filters.UIFilter;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.filters.FilterByZipCode;
import com.mibetro.corrigonet.ui.wo.assignment.ProvidersSearchHelper;

public class ZipCodeRadiusDataFilter extends SimpleDataFilter<ZipCodeRadiusDataHolder, OnlineFilterGenerator> {
    /**
     * Restores only the base filter state; this class has no fields of its own.
     */
    private ZipCodeRadiusDataFilter(final ParcelReader in) {
        super(in);
    }

    /**
     * Creating the holder also sets the ZIP_CODE label to this zip code.
     */
    public ZipCodeRadiusDataFilter(final String zipCode) {
        super(LS.fromResId(R.string.Filter_Title_SearchRadius),
                new ZipCodeRadiusDataHolder(zipCode),
                new OnlineFactory());
    }

    @Override
    public UIFilter createUIFilter() {
        return new UIFilterByZipCode(this);
    }

    static class OnlineFactory implements OnlineFilterGeneratorFactory<ZipCodeRadiusDataHolder> {
        OnlineFactory() {
        }

        OnlineFactory(final ParcelReader in) {
        }

        @Override
        public OnlineFilterGenerator getFilterGenerator(final BaseContext context,
                                                        final ZipCodeRadiusDataHolder dataHolder) {
            return new OnlineFilterGenerator() {
                @Override
                public MessageFilter createMessageFilter() {
                    // Zip code and radius kind are read when the message filter is created, so it
                    // reflects the selection at that moment.
                    return new FilterByZipCode(dataHolder.getZipCode(),
                            ProvidersSearchHelper.getRadiusByDistance(context, dataHolder.getRadiusKind()));
                }
            };
        }

        @Override
        public void writeToParcel(final ParcelWriter dest) {
        }
    }
}
