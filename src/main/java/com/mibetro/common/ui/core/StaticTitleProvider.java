/*
 * Factory methods for title providers whose title does not depend on the data holder. Single-title
 * cases produce a StaticTitleProvider whose data-holder overload defers to the no-argument title.
 * Title-plus-subtitle cases produce FullStaticTitleProvider, which returns the same pair from both
 * overloads. The historical variants add the shared historical subtitle only when isHistorical is
 * true.
 */
package com.mibetro.common.ui.core;

import com.mibetro.common.localization.LS;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;

import java.io.Serializable;

public abstract class StaticTitleProvider extends SimpleTitleProvider<IDataHolder> {

    /**
     * Builds the LS from the resource id and its replacements when the provider is created, then
     * delegates to fromLS.
     */
    public static StaticTitleProvider fromResId(int titleResId, final Serializable... replacements){
        return fromLS(LS.fromResId(titleResId, replacements));
    }

    public static StaticTitleProvider fromLS(final LS title) {
        return new StaticTitleProvider() {
            @Override
            protected LS getSimpleScreenTitle() {
                return title;
            }
        };
    }

    public static TitleProvider<IDataHolder> fromLS(LS title, LS subtitle) {
        return new FullStaticTitleProvider(title, subtitle);
    }

    private static class FullStaticTitleProvider implements TitleProvider<IDataHolder> {
        private final LS _title;
        private final LS _subtitle;

        public FullStaticTitleProvider(LS title, LS subtitle) {
            _title = title;
            _subtitle = subtitle;
        }

        @Override
        public CompositeTitle getScreenTitle(MibetroContext context) {
            return new CompositeTitle(_title, _subtitle);
        }

        @Override
        public CompositeTitle getScreenTitle(MibetroContext context, IDataHolder dataHolder) {
            return new CompositeTitle(_title, _subtitle);
        }
    }

    /**
     * For example, true gives the title with the Cmn_ScrSubTitle_Historical subtitle, and false
     * gives a single-title provider with no subtitle.
     */
    public static TitleProvider<IDataHolder> fromLSWithHistoricalSubtitle(LS title, boolean isHistorical) {
        if (isHistorical)
            return fromLS(title, LS.fromResId(R.string.Cmn_ScrSubTitle_Historical));
        else
            return fromLS(title);

    }
    public static TitleProvider<IDataHolder> fromStringWithHistoricalSubtitle(String title, boolean isHistorical) {
        return fromLSWithHistoricalSubtitle(LS.fromString(title), isHistorical);
    }

    public static TitleProvider<IDataHolder> fromResIdWithHistoricalSubtitle(int titleResId, boolean isHistorical) {
        return fromLSWithHistoricalSubtitle(LS.fromResId(titleResId), isHistorical);
    }

    /**
     * Because the constructor is private, only code inside this class can create subclasses, such
     * as the anonymous one in fromLS.
     */
    private StaticTitleProvider() {
    }

    @Override
    public final LS getSimpleScreenTitle(IDataHolder dataSource) {
        return getSimpleScreenTitle();
    }
}
