/*
 * Wraps an AllPendingCustomerFilter for the UI: it shows the filter's text for the current
 * selection and edits that selection through AllPendingCustomersListActivity. Editor builds an
 * intent that carries the data filter under INTENT_FILTER. When the activity returns, Editor reads
 * the chosen CustomerInfo from INTENT_SELECTED_ITEM and stores it as the selection.
 */
package com.mibetro.corrigonet.ui.filters.allpendingcustomer;

import android.content.Context;
import android.content.Intent;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.ui.datasources.filters.data.ObjectWithIdDataHolder;
import com.mibetro.common.ui.filters.SimpleUIFilterWithEditor;
import com.mibetro.common.ui.filters.UIFilterEditor;

public class UIAllPendingCustomerFilter extends SimpleUIFilterWithEditor<ObjectWithIdDataHolder<AllPendingCustomerFilter.CustomerInfo>, UIFilterEditor<? extends UIAllPendingCustomerFilter>> {
    private final AllPendingCustomerFilter _dataFilter;

    public UIAllPendingCustomerFilter(AllPendingCustomerFilter dataFilter) {
        super(dataFilter, new Editor());
        _dataFilter = dataFilter;
    }

    AllPendingCustomerFilter getDataFilter() {
        return _dataFilter;
    }

    @Override
    protected final LS getValue(ObjectWithIdDataHolder<AllPendingCustomerFilter.CustomerInfo> dataHolder) {
        // Delegates to the data filter, so the text for a selection comes from
        // getCurrentSelectionUiTextImpl, which is the customer's name.
        return _dataFilter.getCurrentSelectionUiText(dataHolder.getCurrentSelection());
    }

    public final void setCurrentSelection(AllPendingCustomerFilter.CustomerInfo currentSelection) {
        // A null selection clears the holder instead of being stored.
        if (currentSelection != null) {
            getDataHolder().setCurrentSelection(currentSelection);
        } else {
            setEmptyCurrentSelection();
        }
    }

    public final void setEmptyCurrentSelection() {
        getDataHolder().clear();
    }

    static class Editor implements UIFilterEditor<UIAllPendingCustomerFilter> {

        @Override
        public Intent createEditIntent(UIAllPendingCustomerFilter filter, Context context) {
            AllPendingCustomerFilter dataFilter = filter.getDataFilter();
            Intent i = new Intent(context, AllPendingCustomersListActivity.class);
            // Both the activity and its DataSource read the filter from this extra, and DataSource
            // throws if the extra is missing.
            IntentHelper.putExtra(i, AllPendingCustomersListActivity.INTENT_FILTER, dataFilter);
            return i;
        }

        @Override
        public void handleEditResult(UIAllPendingCustomerFilter filter, Intent data) {
            // The entry returned here is the one AllPendingCustomersListActivity.onClick put into
            // the result intent.
            AllPendingCustomerFilter.CustomerInfo selectedItem =
                    IntentHelper.getParcelableExtra(data, AllPendingCustomersListActivity.INTENT_SELECTED_ITEM);
            filter.setCurrentSelection(selectedItem);
        }
    }
}
