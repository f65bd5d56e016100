/*
 * Shows the non-deleted service fees of one work order as a list, sorted by sub-type category id
 * and then by id, with an optional bold total row at the bottom. DataSource takes the fees from
 * the work order in the loaded data holder. createUI builds the total row only when the session
 * may see service-fee rates, and onFillUI fills it under the same check, so the two checks must
 * stay in step or _totalView would be null. Tapping a row opens WOServiceFeeActivity and the Add
 * item starts its add wizard, but both are blocked while the work order's costs are read-only.
 */
package com.mibetro.corrigonet.ui.wo.costs;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.storage.ConcurrencyObject;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.CompositeTitle;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.NonParcelableListWithWODataHolder;
import com.mibetro.common.ui.datasources.list.NonParcelableListWithWODataSource;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.ui.wo.WODataHolder;
import com.mibetro.corrigonet.wo.WOServiceFee;
import com.mibetro.corrigonet.wo.WorkOrder;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WOServiceFeesActivity
        extends BaseListActivity<WOServiceFee, WOServiceFeesActivity.DataSource, NonParcelableListWithWODataHolder<WOServiceFee>> {

    /**
     * Created in onCreateOptionsMenu and toggled in onPrepareOptionsMenu, so the menu must be
     * built before it is prepared.
     */
    private MenuItem _addMenuItem;
    /**
     * Stays null when the session cannot see service-fee rates, because createUI then never builds
     * it.
     */
    private DefaultFieldLayout _totalView;

    @Override
    protected TitleProvider<NonParcelableListWithWODataHolder<WOServiceFee>> getTitleProvider() {
        // The variant without a data holder gives only the screen name. The variant with one adds
        // the work order number, or a historical label built from that number when the holder is a
        // historical view.
        return new TitleProvider<NonParcelableListWithWODataHolder<WOServiceFee>>() {
            @Override
            public CompositeTitle getScreenTitle(MibetroContext context) {
                return new CompositeTitle(LS.fromResId(R.string.WoCosts_ScrTitle_ServiceFees));
            }

            @Override
            public CompositeTitle getScreenTitle(MibetroContext context, NonParcelableListWithWODataHolder<WOServiceFee> dataHolder) {
                final WorkOrder workOrder = dataHolder.getWorkOrder();
                LS title = LS.fromResId(R.string.WoCosts_ScrTitle_ServiceFees);
                return dataHolder.isHistoricalView()
                        ? new CompositeTitle(title, LS.fromResId(R.string.Cmn_ScrTitle_Historical_1, workOrder.getNumber()))
                        : new CompositeTitle(title, LS.fromString(workOrder.getNumber()));
            }
        };
    }

    @Override
    protected void createUI() {
        super.createUI();
        //this field will be visible only if user

        // has rights to see rates
        if (getContext().getSession().canSeeServiceFeeRates()) {
            _totalView = FieldFactory.getDefaultField(this);
            _totalView.setLabelAndSmallValueWeights();
            _totalView.setLabel(R.string.WoCosts_CellTitle_Total);
            _totalView.makeBold();
            addListFooterView(_totalView);
        }

    }

    @Override
    protected void onFillUI(NonParcelableListWithWODataHolder<WOServiceFee> dataHolder) {
        super.onFillUI(dataHolder);

        if (getContext().getSession().canSeeServiceFeeRates()) {
            // Guarded by the same rights check as createUI; calling setValue without it would hit
            // a null _totalView.
            _totalView.setValue(Tools.formatMoney(dataHolder.getWorkOrder().getServiceFeesTotal()));
        }
    }    @Override
    protected boolean showsCustomNoDataInList() {
        return true;
    }

    /**
     * Costs are read-only when either the data holder marks the whole work order read-only or the
     * work order itself marks its costs read-only. The row arrows, onClick and the Add item
     * visibility all use this one rule.
     */
    private boolean isCostsReadOnly(NonParcelableListWithWODataHolder<WOServiceFee> dataHolder) {
        return dataHolder.isWoReadOnly() || dataHolder.getWorkOrder().isCostsReadOnly();
    }

    @Override
    protected View createItemView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.service_fee_item, null);
    }

    @Override
    public void fillItemView(View reusableView, WOServiceFee listItem) {

        DefaultFieldLayout firstLine = (DefaultFieldLayout)reusableView.findViewById(R.id.service_fee_first_line);
        // Falls back to a not-available text when the price-list item has no name.
        firstLine.setLabel(LS.valueOrNA(listItem.getPriceListItemName()));

        // With rate rights the value is one localized string holding both quantity and price;
        // without them only the quantity is shown, so prices never appear.
        if(getContext().getSession().canSeeServiceFeeRates()) {
            firstLine.setValue(LS.fromResId(R.string.WoCosts_CellValue_ServiceFeeQuantityAndPrice,
                    Tools.formatQuantity(listItem.getQuantity()),
                    Tools.formatMoney(listItem.getPrice())));
        } else {
            firstLine.setValue(Tools.formatQuantity(listItem.getQuantity()));
        }

        firstLine.setGravity(Gravity.RIGHT);
        // The arrow appears only when a tap will actually open the editor, matching the check in
        // onClick.
        firstLine.setArrow(!isCostsReadOnly(getDataHolder()));
        TextView descriptionView = (TextView)reusableView.findViewById(R.id.service_fee_description);
        // The description joins the sub-type's singular name resource and the fee's displayable
        // name with ": " between them.
        final String categoryName = getString(listItem.getSubType().getSingularName());
        descriptionView.setText(categoryName + ": " + listItem.getDisplayableName());
    }

    @Override
    protected void onClick(WOServiceFee listItem) {
        // Taps are ignored while costs are read-only. Otherwise the editor receives the work order
        // id and the fee's storage id under the extra "costId".
        if (!isCostsReadOnly(getDataHolder())){
            Intent intent = new Intent(this, WOServiceFeeActivity.class);
            IntentHelper.putWoId(intent, getDataHolder().getWoId());
            intent.putExtra("costId", listItem.getStorageId());
            startActivity(intent);
        }
    }

    @Override
    public void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        _addMenuItem = menuBuilder.add(R.string.Cmn_Btn_Add,
                R.drawable.ic_menu_add,
                true,
                new ActivityAction<BaseActivity>() {
                    @Override
                    public void onAction(BaseActivity activity) {
                        WOServiceFeeActivity.startAddWizard(activity,getDataHolder().getWoId());
                    }
                });

        menuBuilder.addRefreshMenuItem();
    }

    @Override
    protected void onPrepareOptionsMenu(NonParcelableListWithWODataHolder<WOServiceFee> dataHolder) {
        super.onPrepareOptionsMenu(dataHolder);
        // Hides Add whenever costs are read-only, using the same rule as row clicks.
        _addMenuItem.setVisible(!isCostsReadOnly(dataHolder));
    }

    @Override
    protected LS getNoDataText() {
        // Returns null when rates can be seen, when the total footer is present, and returns the
        // no-service-fees message otherwise. It works with showsCustomNoDataInList returning true.
        return getContext().getSession().canSeeServiceFeeRates()
                ? null : LS.fromResId(R.string.WOCosts_Value_NoServiceFees);
    }

    @Override
    protected DataSource createDataSource(Intent intent) {
        return new DataSource(intent);
    }

    static class DataSource extends NonParcelableListWithWODataSource<WOServiceFee> {
        /**
         * Restores the data source from a parcel; the Intent constructor builds it fresh when the
         * screen opens.
         */
        public DataSource(ParcelReader in) {
            super(in);
        }

        public DataSource(Intent intent) {
            super(intent);
        }

        @Override
        protected List<WOServiceFee> loadDataListImpl(
                boolean forceRefresh, DataSourceLoadingContext loadingContext, WODataHolder woDataHolder) throws Exception {
            // The list is sorted in place before being returned, so callers receive it already
            // ordered.
            List<WOServiceFee> serviceFees = woDataHolder.getWorkOrder().getNonDeletedServiceFees();
            Collections.sort(serviceFees, new Comparator<WOServiceFee>() {
                @Override
                public int compare(WOServiceFee lhs, WOServiceFee rhs) {
                    // Orders first by the sub-type's category id and breaks ties by object id, so
                    // the order is stable across reloads. For example, a fee in category 1 with id
                    // 9 comes before one in category 2 with id 5.
                    int resBySubCategory = Tools.compare(lhs.getSubType().getCategoryId(), rhs.getSubType().getCategoryId());
                    if (resBySubCategory == 0) {
                        resBySubCategory = ConcurrencyObject.compareById(lhs, rhs);
                    }
                    return resBySubCategory;
                }
            });
            return serviceFees;
        }

    }

}
