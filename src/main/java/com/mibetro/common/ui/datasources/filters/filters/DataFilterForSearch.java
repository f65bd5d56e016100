/*
 * Turns the name filter into the search filter. The label is fixed to the search-by title, and two
 * flags hold its state: whether the filter is active and whether search is instant. The instant
 * flag decides which online-search UI filter it creates. Both flags are parcelled after the name
 * filter's state.
 */
package com.mibetro.common.ui.datasources.filters.filters;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.FilterGeneratorFactory;
import com.mibetro.common.ui.datasources.filters.data.SearchPatternDataHolder;
import com.mibetro.common.ui.filters.AbstractUIFilterForOnlineSearch;
import com.mibetro.common.ui.filters.UIFilterForInstantOnlineSearch;
import com.mibetro.common.ui.filters.UIFilterForOnlineSearch;
import com.mibetro.corrigonet.R;

public class DataFilterForSearch<FilterGeneratorT> 
    extends DataFilterByName<FilterGeneratorT>
{
	public static String DEFAULT_SEARCH_PATTERN_XML_ATTRIBUTE = "p";
	
    private boolean _isActive;
    private final boolean _instantSearch;
    
    public DataFilterForSearch(ParcelReader in)
    {
        super(in);
        // Both flags are read in the same order writeToParcel writes them: active first, then
        // instant.
        _isActive = in.readBool();
        _instantSearch = in.readBool();
    }
    
    public DataFilterForSearch(FilterGeneratorFactory<SearchPatternDataHolder, FilterGeneratorT> factory, final boolean instantSearch)
    {
        // _isActive is not set here, so a new search filter starts inactive until setActive(true)
        // is called.
        super(LS.fromResId(R.string.Filter_Title_SearchBy), factory);
        _instantSearch = instantSearch;
    }

    public DataFilterForSearch(FilterGeneratorFactory<SearchPatternDataHolder, FilterGeneratorT> factory)
    {
        this(factory, false);
    }

    @Override
    public AbstractUIFilterForOnlineSearch createUIFilter()
    {
    	// Instant search picks UIFilterForInstantOnlineSearch, otherwise UIFilterForOnlineSearch.
    	// The flag is final, so every call makes the same choice.
    	return _instantSearch ? new UIFilterForInstantOnlineSearch(this) : new UIFilterForOnlineSearch(this);
    }

    public boolean isActive()
    {
        return _isActive;
    }

    public void setActive(boolean active)
    {
        _isActive = active;
    }
    
    public boolean isInstantSearch()
    {
    	return _instantSearch;
    }

    @Override
    public void writeToParcel(ParcelWriter dest)
    {
        super.writeToParcel(dest);
        dest.writeBool(_isActive);
        dest.writeBool(_instantSearch);
    }
}
