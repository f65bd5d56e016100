/*
 * Text search filter that builds a labelled edit field, weighted 35 to 60 between label and value.
 * It returns that layout together with its value view as a TextFilterViewInfo for the base pattern
 * filter.
 */
package com.mibetro.common.ui.filters;

import android.view.LayoutInflater;

import com.mibetro.common.ui.controls.DefaultEditFieldLayout;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;
import com.mibetro.common.ui.datasources.filters.data.SearchPatternDataHolder;

public class UIFilterByPattern extends BaseUIFilterByPattern {

    public UIFilterByPattern(SimpleDataFilter<SearchPatternDataHolder, ?> dataFilter) {
    	super(dataFilter);
    }

    protected TextFilterViewInfo createFilterViewImpl(BaseActivity activity, LayoutInflater inflater) {
    	final DefaultEditFieldLayout editFieldLayout = new DefaultEditFieldLayout(activity);
        editFieldLayout.setWeights(35f, 60f);
        editFieldLayout.setLabel(getLabel());
        return new TextFilterViewInfo(editFieldLayout, editFieldLayout.getValueView());
    }

    /**
     * This filter reports itself as active without any condition.
     */
    protected boolean isActive() {
    	return true;
    }

}
