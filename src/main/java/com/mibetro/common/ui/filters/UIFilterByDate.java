/*
 * Date filter shown as the interval type's name, plus a formatted date when the type needs one,
 * and edited in DateFilterActivity. The Editor sends the filter type and the current
 * DateDataHolder under "dateFilterType" and "dateHolder". On result it replaces the filter's
 * holder with the one returned under "dateHolder".
 */
package com.mibetro.common.ui.filters;

import android.content.Context;
import android.content.Intent;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;
import com.mibetro.common.ui.datasources.filters.data.DateDataHolder;
import com.mibetro.common.utils.tools.DateTools;

public class UIFilterByDate extends SimpleUIFilterWithEditor<DateDataHolder, UIFilterByDate.Editor> {
    public UIFilterByDate(SimpleDataFilter<DateDataHolder, ?> dataFilter) {
        super(dataFilter, new Editor());
    }

    @Override
    protected LS getValue(DateDataHolder dataHolder) {
        LS val = dataHolder.getDateIntervalType().getDisplayableName();
        // Example: a type whose hasDate() is true shows its name, a space and the formatted date;
        // other types show only the name.
        if (dataHolder.getDateIntervalType().hasDate()) {
            val = LS.concat(val, LS.SPACE, DateTools.formatDate(dataHolder.getDate()));
        }
        return val;
    }

    public DateFilterType getDateFilterType() {
        return getDataHolder().getFilterType();
    }

    static class Editor implements UIFilterEditor<UIFilterByDate> {

        @Override
        public Intent createEditIntent(UIFilterByDate filter, Context context) {
            Intent i = new Intent(context, DateFilterActivity.class);
            // The filter type is read from the holder, so a holder must be set before editing
            // starts.
            i.putExtra("dateFilterType", filter.getDateFilterType());
            IntentHelper.putExtra(i, "dateHolder", filter.getDataHolder());
            return i;
        }

        @Override
        public void handleEditResult(UIFilterByDate filter, Intent data) {
            DateDataHolder newDataHolder = IntentHelper.getParcelableExtra(data, "dateHolder");
            filter.setDataHolder(newDataHolder);
        }
    }
}
