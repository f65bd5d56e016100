/*
 * Money-cost screen that adds a free-text description to the base cost fields. It loads the
 * description into the UI, copies the edited text back into the holder when filling it, and warns
 * during validation when the description is empty.
 */
package com.mibetro.corrigonet.ui.wo.costs;

import android.text.InputFilter;

import com.mibetro.common.ui.controls.DefaultEditFieldLayout;
import com.mibetro.common.ui.controls.NewLineAwareLengthInputFilter;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.wo.WOMoneyCost;

public class WOMoneyCostActivity<T extends WOMoneyCost, UIDataHolderT extends WOMoneyCostDataHolder<T>> extends BaseWOMoneyCostActivity<T, UIDataHolderT> {

    protected DefaultEditFieldLayout _descField;

    public WOMoneyCostActivity(CostTypeInfo<T, UIDataHolderT> costTypeConfig) {
        super(costTypeConfig);
    }

    @Override
    protected void createUI() {
        setContentView(R.layout.wo_money_cost);
        super.createUI();
        _descField = (DefaultEditFieldLayout) findViewById(R.id.wo_money_cost_description);
        // Input in the description field is limited to 1024 through NewLineAwareLengthInputFilter.
        _descField.getValueView().setFilters(new InputFilter[]{new NewLineAwareLengthInputFilter(1024)});
    }

    @Override
    protected void onFillUI(UIDataHolderT dataHolder) {
        super.onFillUI(dataHolder);
        _descField.setValue(dataHolder.getDescription());
    }

    @Override
    protected void fillDataHolder(UIDataHolderT dataHolder) {
        super.fillDataHolder(dataHolder);
        dataHolder.setDescription(_descField.getValue());
    }

    @Override
    protected void fillValidationMessageBuilder(UIDataHolderT dataHolder, ValidationMessageBuilder messageBuilder) {
        super.fillValidationMessageBuilder(dataHolder, messageBuilder);
        // An empty description only adds an empty-field warning that names the description cell.
        // The description is read here without a null check.
        if (dataHolder.getDescription().length() == 0) {
            messageBuilder.addEmptyWarning(R.string.Cmn_CellTitle_Description);
        }
    }
}
