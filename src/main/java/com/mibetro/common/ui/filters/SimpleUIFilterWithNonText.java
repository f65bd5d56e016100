/*
 * Base for filters whose controls write straight into the holder instead of taking typed text, so
 * readFromUI does nothing. Subclasses call validateFiltersAndReloadList to apply a change at once.
 */
package com.mibetro.common.ui.filters;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.filters.FilterDataHolder;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;

public abstract class SimpleUIFilterWithNonText<DataHolder extends FilterDataHolder>
        extends SimpleUIFilter<DataHolder> {
    private BaseFilteredListActivity _listActivityOrNull;

    protected SimpleUIFilterWithNonText(SimpleDataFilter<DataHolder, ?> dataFilter) {
        super(dataFilter);
    }

    @Override
    public final void createUI(BaseActivity activity, LayoutInflater inflater, LinearLayout containerLayout) {
        super.createUI(activity, inflater, containerLayout);
        // Only a BaseFilteredListActivity host can reload; with any other activity this stays null
        // and reloads are skipped.
        _listActivityOrNull = (activity instanceof BaseFilteredListActivity) ? (BaseFilteredListActivity) activity : null;
    }

    @Override
    public void detachUI() {
        super.detachUI();
        _listActivityOrNull = null;
    }

    protected final void validateFiltersAndReloadList() {
        if (_listActivityOrNull != null) {
            // After detachUI the reference is null, and this call does nothing.
            _listActivityOrNull.validateFiltersAndLoadData(BaseFilteredListActivity.FilterMode.USUAL_FILTER);
        }
    }

    @Override
    protected final void readFromUI(DataHolder dataHolder) {
        // do nothing
    }
}
