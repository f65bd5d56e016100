/*
 * Count filter shown as a field reading "any", "less than N" or "greater than N", and edited in
 * CountFilterActivity. The Editor puts the current WoCountDataHolder into the launch Intent under
 * "dataHolder". On result it replaces the filter's holder with the one returned under that same
 * key. Validation warns on negative counts.
 */
package com.mibetro.common.ui.filters;

import android.content.Context;
import android.content.Intent;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.ui.datasources.filters.SimpleDataFilter;
import com.mibetro.common.ui.datasources.filters.data.WoCountDataHolder;
import com.mibetro.common.ui.datasources.filters.filters.DataFilterByWoCount;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.corrigonet.R;

public class UIFilterByCount extends SimpleUIFilterWithEditor<WoCountDataHolder, UIFilterEditor<UIFilterByCount>> {

    public UIFilterByCount(SimpleDataFilter<WoCountDataHolder, ?> dataFilter, UIFilterEditor<UIFilterByCount> filterEditor) {
        super(dataFilter, filterEditor);
    }

    /**
     * Pairs the data filter with the built-in Editor; the other constructor accepts any editor for
     * the same holder type.
     */
    public UIFilterByCount(DataFilterByWoCount<?> dataFilter) {
        super(dataFilter, new Editor());
    }

    @Override
    protected void validate(WoCountDataHolder dataHolder, ValidationMessageBuilder messageBuilder) {
        super.validate(dataHolder, messageBuilder);
        // Zero passes; a count of -1 adds the non-negative warning.
        if (dataHolder.getCount() < 0) {
            messageBuilder.addWarning(R.string.Filter_Validation_InputNonNegativeCount);
        }
    }

    @Override
    protected LS getValue(WoCountDataHolder dataHolder) {
        LS ls;
        // An empty holder shows "any" whatever its interval type.
        if (dataHolder.isEmpty()) {
            ls = LS.fromResId(R.string.Filter_Value_Any);
        } else {
            // Example: LESS with count 5 formats the less-than string with 5. Any type other than
            // LESS or GREATER throws.
            switch (dataHolder.getCountIntervalType()) {
                case LESS:
                    ls = LS.fromResId(R.string.Filter_Value_LessThan_1, dataHolder.getCount());
                    break;
                case GREATER:
                    ls = LS.fromResId(R.string.Filter_Value_GreaterThan_1, dataHolder.getCount());
                    break;
                default:
                    throw new RuntimeException("Unexpected count interval type in WO Count filter");
            }
        }
        return ls;
    }

    static class Editor implements UIFilterEditor<UIFilterByCount> {

        @Override
        public Intent createEditIntent(UIFilterByCount filter, Context context) {
            Intent i = new Intent(context, CountFilterActivity.class);
            // handleEditResult reads the result back under this same "dataHolder" key.
            IntentHelper.putExtra(i, "dataHolder", filter.getDataHolder());
            return i;
        }

        @Override
        public void handleEditResult(UIFilterByCount filter, Intent data) {
            WoCountDataHolder newDataHolder = IntentHelper.getParcelableExtra(data, "dataHolder");
            filter.setDataHolder(newDataHolder);
        }
    }
}
