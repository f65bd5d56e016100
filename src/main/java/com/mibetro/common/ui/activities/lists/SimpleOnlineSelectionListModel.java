/*
 * Shows each record of an online, searchable selection list as a label-only field with an arrow
 * and the record's display name. Each constructor passes its arguments straight on to
 * OnlineSelectionListModel. createItemView builds the field, and fillItemView sets its arrow and
 * label each time a row is shown.
 */
package com.mibetro.common.ui.activities.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.datasources.list.OnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.SearchOnlineListDataSource;

/**
 * Online selection list model that shows each record as a label with an arrow
 */
public abstract class SimpleOnlineSelectionListModel<T extends Displayable> extends OnlineSelectionListModel<T, OnlineListDataHolder<T>> {

    /**
     * Builds the model from a ParcelReader by handing it to the parent constructor.
     */
    protected SimpleOnlineSelectionListModel(ParcelReader reader) {
        super(reader);
    }

    protected SimpleOnlineSelectionListModel(UIFiltersPosition uiFiltersPosition, LS screenTitle) {
        super(uiFiltersPosition, screenTitle);
    }

    protected SimpleOnlineSelectionListModel(UIFiltersPosition uiFiltersPosition, LS screenTitle, LS filterScreenTitle) {
        super(uiFiltersPosition, screenTitle, filterScreenTitle);
    }

    /**
     * Same as the constructors above, but also takes the search data source that supplies the
     * records.
     */
    protected SimpleOnlineSelectionListModel(UIFiltersPosition uiFiltersPosition, LS screenTitle, LS filterScreenTitle, SearchOnlineListDataSource<T, OnlineListDataHolder<T>> dataSource) {
        super(uiFiltersPosition, screenTitle, filterScreenTitle, dataSource);
    }

    @Override
    public View createItemView(Context context, LayoutInflater layoutInflater) {
        return FieldFactory.getLabelOnlyField(context);
    }

    @Override
    public void fillItemView(View view, T data, MibetroActivity context) {
        // The cast relies on the view coming from createItemView; a view of another class would
        // throw ClassCastException here.
        DefaultFieldLayout field = (DefaultFieldLayout) view;
        field.setArrow(true);
        // The label is set again on every call because recycled views still show the previous
        // record's name.
        field.setLabel(data.getDisplayableName());
    }
}
