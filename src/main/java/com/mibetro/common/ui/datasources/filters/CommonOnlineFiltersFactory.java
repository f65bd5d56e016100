/*
 * Static factory methods that build data filters bound to online filter generators. Each one pairs
 * a filter type with an online generator factory, and where the factory takes one, that factory is
 * keyed by an XML attribute name. No state is kept between calls, and every call returns a new
 * filter. The search variants fall back to
 * DataFilterForSearch.DEFAULT_SEARCH_PATTERN_XML_ATTRIBUTE when no attribute is given. The instant
 * variants differ from the plain ones only by passing true as the extra constructor argument.
 */
package com.mibetro.common.ui.datasources.filters;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.ui.datasources.filters.filters.DataFilterByActionDate;
import com.mibetro.common.ui.datasources.filters.filters.DataFilterByName;
import com.mibetro.common.ui.datasources.filters.filters.DataFilterByParentId;
import com.mibetro.common.ui.datasources.filters.filters.DataFilterByStaticData;
import com.mibetro.common.ui.datasources.filters.filters.DataFilterByWoCount;
import com.mibetro.common.ui.datasources.filters.filters.DataFilterForSearch;
import com.mibetro.common.ui.datasources.filters.filters.StaticDataFilterModel;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterByServerIdGeneratorFactory;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.filters.DateFilterType;
import com.mibetro.common.ui.filters.UIFilterByParentServerId;
import com.mibetro.common.ui.filters.UIFilterEditor;
import com.mibetro.corrigonet.staticdata.StaticData;

public class CommonOnlineFiltersFactory {
		
	/**
	 * uiLabel goes to the filter itself, while xmlAttribute goes only to the online generator
	 * factory that builds the filter's generator.
	 */
	public static DataFilterByName<OnlineFilterGenerator> createNameFilter(LS uiLabel, String xmlAttribute) {
		return new DataFilterByName<OnlineFilterGenerator>(uiLabel, new DataFilterByName.OnlineFactory(xmlAttribute));
	}

	/**
	 * Reuses DataFilterByName.OnlineFactory, so search filters build their online filters the same
	 * way name filters do; unlike createNameFilter, no label is passed.
	 */
	public static DataFilterForSearch<OnlineFilterGenerator> createSearchFilter(String xmlAttribute) {
		return new DataFilterForSearch<OnlineFilterGenerator>(new DataFilterByName.OnlineFactory(xmlAttribute));
	}

	public static DataFilterForSearch<OnlineFilterGenerator> createSearchFilter() {
		return createSearchFilter(DataFilterForSearch.DEFAULT_SEARCH_PATTERN_XML_ATTRIBUTE);
	}

	public static DataFilterForSearch<OnlineFilterGenerator> createInstantSearchFilter(String xmlAttribute) {
		// Same as createSearchFilter(String) except for the extra true argument to the
		// DataFilterForSearch constructor.
		return new DataFilterForSearch<OnlineFilterGenerator>(new DataFilterByName.OnlineFactory(xmlAttribute), true);
	}

	public static DataFilterForSearch<OnlineFilterGenerator> createInstantSearchFilter() {
        return createInstantSearchFilter(DataFilterForSearch.DEFAULT_SEARCH_PATTERN_XML_ATTRIBUTE);
	}

    /**
     * The declared return type is the wider DataFilterImpl rather than DataFilterByWoCount, so
     * callers see only the interface.
     */
    public static DataFilterImpl<?, OnlineFilterGenerator> createWoCountFilter(LS uiLabel) {
        return new DataFilterByWoCount<OnlineFilterGenerator>(uiLabel, new DataFilterByWoCount.OnlineFactory());
    }

    /**
     * Takes no XML attribute; the date filter's online factory is built with no arguments.
     */
    public static DataFilterByActionDate<OnlineFilterGenerator> createFilterByDate(DateFilterType dateFilterType){
        return new DataFilterByActionDate<OnlineFilterGenerator>(dateFilterType, new DataFilterByActionDate.OnlineFactory());
    }

    /**
     * Static data filters and parent-id filters share OnlineFilterByServerIdGeneratorFactory,
     * built from xmlAttr, as their generator factory.
     */
    public static <T extends StaticData> DataFilterByStaticData<T, OnlineFilterGenerator> createStaticDataFilter(LS label, String xmlAttr, StaticDataFilterModel<T> filterModel){
        return new DataFilterByStaticData<T, OnlineFilterGenerator>(label, filterModel, new OnlineFilterByServerIdGeneratorFactory(xmlAttr));
    }


	/**
	 * The editor type must satisfy both bounds at once: it must be an editor of
	 * UIFilterByParentServerId and also MibetroParcelable.
	 */
	public static <UIEditor extends UIFilterEditor<UIFilterByParentServerId> & MibetroParcelable> DataFilterByParentId<UIEditor, OnlineFilterGenerator> createFilterByParentId(LS label,
			String xmlAttr, UIEditor filterEditor) {
		return new DataFilterByParentId<UIEditor, OnlineFilterGenerator>(label, filterEditor, new OnlineFilterByServerIdGeneratorFactory(xmlAttr));
	}

}
