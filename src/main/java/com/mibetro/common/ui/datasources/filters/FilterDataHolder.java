package com.mibetro.common.ui.datasources.filters;

import com.mibetro.common.serialization.MibetroParcelable;

/**
 * isEmpty decides whether the filter is applied; clear should make isEmpty true.
 */
public interface FilterDataHolder extends MibetroParcelable  {
	
	boolean isEmpty();
	void clear();

}
