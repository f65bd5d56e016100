/*
 * Shows a read-only list of tax adjustments and the sum of their tax amounts. show packs the
 * adjustments into the intent; DataSource reads them back, keeps only taxable entries when
 * loading, and adds up their tax amounts into the DataHolder's total. Each row shows the
 * category's plural name, the tax rate as a percentage and the tax amount. A bold footer created
 * in createUI displays the total when onFillUI receives the holder. DataHolder and DataSource both
 * parcel their superclass state first and their own field last, and their reader constructors read
 * in that same order.
 */
package com.mibetro.corrigonet.ui.wo.charges;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.controls.TaxFieldLayout;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.ParcelableListDataHolder;
import com.mibetro.common.ui.datasources.list.ParcelableListDataSource;
import com.mibetro.corrigonet.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * "Taxes" activity in "Charges back" screen.
 * Page contains a list of taxes and their total.
 */
public class ChargesTaxActivity extends BaseListActivity<ChargeAdjustment,
        ChargesTaxActivity.DataSource,
        ChargesTaxActivity.DataHolder> {
    private static final String ADJUSTMENTS_LIST = "adjustmentsList";
    /**
     * Created once in createUI and refreshed in each onFillUI; onFillUI expects createUI to have
     * set it already.
     */
    private TaxFieldLayout _totalField;

    /**
     * Starts activity.
     *
     * @param activity A sender activity.
     * @param taxes List with adjustments.
     */
    public static void show(BaseActivity activity, List<ChargeAdjustment> taxes) {
        Intent intent = new Intent(activity, ChargesTaxActivity.class);
        // The list is stored under ADJUSTMENTS_LIST, the same key DataSource(Intent) reads, so the
        // two must stay in sync.
        IntentHelper.putExtra(intent, ADJUSTMENTS_LIST, taxes);
        activity.startActivity(intent);
    }

    @Override
    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.WOChargeBack_CellTitle_Tax);
    }

    @Override
    protected void createUI() {
        super.createUI();

        _totalField = new TaxFieldLayout(this);
        _totalField.setLabel(R.string.WOChargeBack_CellTitle_Total);
        _totalField.getAmountView().setGravity(Gravity.RIGHT);
        _totalField.makeBold();
        addListFooterView(_totalField);
    }

    @Override
    protected void onFillUI(DataHolder dataHolder) {
        super.onFillUI(dataHolder);
        // The total comes from the holder built in loadDataList, so it covers only the taxable
        // adjustments listed above it.
        _totalField.setAmount(LS.formatMoney(dataHolder.getTotal()));
    }

    @Override
    protected View createItemView(LayoutInflater layoutInflater) {
        return new TaxFieldLayout(this);
    }

    @Override
    public void fillItemView(View reusableView, ChargeAdjustment chargeAdjustment) {
        TaxFieldLayout field = (TaxFieldLayout) reusableView;
        field.setLabel(chargeAdjustment.getCategory().getPluralName());
        field.setPercantage(LS.formatDecimalPercentage(chargeAdjustment.getTaxRate()));
        field.setAmount(LS.formatMoney(chargeAdjustment.getTaxAmount()));
        field.setGravity(Gravity.RIGHT);
    }

    @Override
    protected void onClick(ChargeAdjustment item) {
        // item is not clickable
    }

    @Override
    protected DataSource createDataSource(Intent intent) {
        return new DataSource(intent);
    }

    public static class DataHolder extends ParcelableListDataHolder<ChargeAdjustment> {
        /**
         * Sum of getTaxAmount over the taxable adjustments; it is set only by loadDataList and by
         * the parcel constructor.
         */
        private BigDecimal _total;

        public DataHolder() {
        }

        public DataHolder(DataHolder dataHolder) {
            super(dataHolder);
        }

        public DataHolder(ParcelReader in) {
            super(in);
            // Read after the superclass state, matching writeToParcel, which writes the total
            // last.
            _total = (BigDecimal) in.readSerializable();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeSerializable(_total);
        }

        public BigDecimal getTotal() {
            return _total;
        }
    }

    public static class DataSource extends ParcelableListDataSource<ChargeAdjustment, DataHolder> {
        /**
         * A list of taxes.
         */
        private final List<ChargeAdjustment> _adjustments;

        public DataSource(Intent intent) {
            // Reads the list that show stored under the same key.
            _adjustments = IntentHelper.getParcelableListExtra(intent, ADJUSTMENTS_LIST);
        }

        protected DataSource(ParcelReader in) {
            super(in);
            // Superclass state first, then the list, mirroring writeToParcel below.
            _adjustments = in.readTypedList();
        }

        @Override
        protected DataHolder loadDataList(DataHolder oldDataHolder,
                                          boolean forceRefresh,
                                          DataSourceLoadingContext loadingContext) throws Exception {
            DataHolder newDataHolder = createDataHolder(oldDataHolder);

            // Starting at zero means an empty list, or one with no taxable entries, yields a total
            // of 0 and an empty record list.
            newDataHolder._total = BigDecimal.ZERO;

            List<ChargeAdjustment> records = new ArrayList<ChargeAdjustment>();
            // Example: adjustments with tax amounts 1.50 (taxable), 5.00 (not taxable) and 2.25
            // (taxable) give records [1.50, 2.25] and a total of 3.75; the non-taxable entry is
            // neither shown nor counted.
            for (ChargeAdjustment chargeAdjustment : _adjustments) {
                if (chargeAdjustment.isTaxable()) {
                    newDataHolder._total = newDataHolder._total.add(chargeAdjustment.getTaxAmount());
                    records.add(chargeAdjustment);
                }
            }
            newDataHolder.setRecords(records);
            return newDataHolder;
        }

        @Override
        protected DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeTypedList(_adjustments);
        }

    }
}
