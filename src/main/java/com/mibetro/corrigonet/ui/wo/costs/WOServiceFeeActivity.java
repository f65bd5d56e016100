/*
 * Screen for service-fee costs on a work order, built on the description screen with an extra
 * read-only field for the price-list item. Adding starts from a price-list search for the work
 * order. After finishing, the type configuration navigates back to the service-fees list. Price
 * and amount fields are hidden for sessions that may not see service-fee rates.
 */
package com.mibetro.corrigonet.ui.wo.costs;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.delegatedactions.FinishDelegatedUIAction;
import com.mibetro.common.ui.delegatedactions.SimpleBackTargetNavigation;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.data.Operation;
import com.mibetro.corrigonet.wo.CostCategory;
import com.mibetro.corrigonet.wo.WOMoneyCostMessage;
import com.mibetro.corrigonet.wo.WOServiceFee;
import com.mibetro.corrigonet.wo.WOServiceFeeMessage;

public class WOServiceFeeActivity extends WOMoneyCostActivity<WOServiceFee, WOServiceFeeDataHolder> {
    static class TypeInfo extends CostTypeInfo<WOServiceFee, WOServiceFeeDataHolder> {
        TypeInfo() {
            // Uses the rate label, a final flag of true as misc costs do, and a finish action
            // addressed back to WOServiceFeesActivity.
            super(CostCategory.SERVICE_FEES, WOServiceFee.class, WOServiceFeeDataHolder.class, RATE_LABEL, true,
                FinishDelegatedUIAction.finishWithAddressedAction(new SimpleBackTargetNavigation(WOServiceFeesActivity.class)));
        }

        protected TypeInfo(ParcelReader in) {
            super(in);
        }

        @Override
        public WOMoneyCostMessage<WOServiceFee> createMessage(Operation operation, WOServiceFee cost) {
            return new WOServiceFeeMessage(operation, cost);
        }
    }

    public WOServiceFeeActivity() {
        super(new TypeInfo());
    }

    private DefaultFieldLayout _priceListItemField;

    public static void startAddWizard(final BaseActivity caller, StorageId woId) {
        new PriceListSearchListModel(woId).showFirstActivity(caller);
    }

    @Override
    protected LS getScreenTitle() {
        // The title reads as add or edit cost depending on the scenario, with the short
        // service-fee category name filled in.
        return LS.fromResId(isAddScenario() ? R.string.WoCosts_ScrTitle_AddCost_1 : R.string.WoCosts_ScrTitle_EditCost_1,
            LS.fromResId(R.string.Enum_WoChargeCategory_ServiceFeeShort));
    }

    @Override
    protected void createUI() {
        setContentView(R.layout.wo_money_cost);
        super.createUI();

        _priceListItemField = FieldFactory.getValueAccentedField(this);
        _priceListItemField.setLabel(R.string.WoCosts_CellTitle_PriceListItem);
        _priceListItemField.setGravity(Gravity.RIGHT);
        _priceListItemField.setLabelAndBigValueWeights();
        // add item at position=0
        LinearLayout container = (LinearLayout) findViewById(R.id.wo_money_cost_container);
        // Inserted at index 0, so the price-list item is the first child of the container.
        container.addView(_priceListItemField, 0);

        _descField.setLabelAndBigValueWeights();
        _descField.makeMultiline();

        // Sessions without rate rights still see quantity and description; only the price and
        // amount fields are removed from the layout.
        int hiddenForNoRatesRightsVisibility = getContext().getSession().canSeeServiceFeeRates() ? View.VISIBLE : View.GONE;
        _priceField.setVisibility(hiddenForNoRatesRightsVisibility);
        _amountField.setVisibility(hiddenForNoRatesRightsVisibility);
    }

    @Override
    protected void onFillUI(final WOServiceFeeDataHolder dataHolder) {
        super.onFillUI(dataHolder);
        // A missing item name shows the not-available text.
        _priceListItemField.setValue(LS.valueOrNA(dataHolder.getItemName()));
    }

    @Override
    protected View getViewToFocus(DataHolder<WOServiceFee, WOServiceFeeDataHolder> dataHolder) {
        return _quantityField.getValueView();
    }
}
