/*
 * Screen for adding or editing a material cost on a work order, where the user picks a product and
 * a stock location and enters a quantity. Adding runs as a wizard: a product search comes first,
 * and its result reaches this screen through the intent or through onOkResult, which merges the
 * chosen location and product into a clone of the UI data holder. Before saving, validateAndSave
 * may fetch the product's stock location online so that fillValidationMessageBuilder can warn when
 * that location's stock cannot cover the requested quantity. The auto-selection flag is carried
 * through init, saveDataState and restoreDataState, and it decides whether the location can be
 * changed.
 */
package com.mibetro.corrigonet.ui.wo.costs;

import android.content.Intent;
import android.view.View;

import com.mibetro.common.jcservice.OfflineException;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.activities.WizardDispatchActivity;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.delegatedactions.ActivityIntentWrapper;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.data.Operation;
import com.mibetro.corrigonet.filters.KnownFiltersFactory;
import com.mibetro.corrigonet.jcservice.LoginFailureException;
import com.mibetro.corrigonet.queue.ServerFailureException;
import com.mibetro.corrigonet.ui.materials.CostMaterialsSearchHandler;
import com.mibetro.corrigonet.wo.CostCategory;
import com.mibetro.corrigonet.wo.WOMaterialCost;
import com.mibetro.corrigonet.wo.WOMaterialCostMessage;
import com.mibetro.corrigonet.wo.WOMoneyCostMessage;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

public class WOMaterialCostActivity extends BaseWOMoneyCostActivity<WOMaterialCost, WOMaterialCostDataHolder> {
    /**
     * True when the location was chosen without the user. It is read from the launching intent's
     * extras and kept across state save and restore under the same key. When it is set, the
     * location field gets no click handler.
     */
    private boolean _locationAutoSelected;
    private DefaultFieldLayout _productField;
    private DefaultFieldLayout _locationField;

    /**
     * Cost-type configuration for materials: the MATERIAL category, the unit-cost label and a
     * final false flag for the base. createMessage wraps a cost in a WOMaterialCostMessage for the
     * given operation.
     */
    static class TypeInfo extends CostTypeInfo<WOMaterialCost, WOMaterialCostDataHolder> {
        TypeInfo() {
            super(CostCategory.MATERIAL, WOMaterialCost.class, WOMaterialCostDataHolder.class, UNIT_COST_LABEL, false);
        }

        /**
         * Rebuilds the configuration from a parcel, as the base class reads it.
         */
        protected TypeInfo(ParcelReader in) {
            super(in);
        }

        @Override
        public WOMoneyCostMessage<WOMaterialCost> createMessage(Operation operation, WOMaterialCost cost) {
            return new WOMaterialCostMessage(operation, cost);
        }
    }

    public WOMaterialCostActivity() {
        super(new TypeInfo());
    }

    /**
     * Starts the add flow as a wizard. The first step is the product search list. The second is
     * this activity, opened with an intent that carries the work order id and returns to the
     * caller under requestCode.
     */
    public static void startAddWizard(final BaseActivity caller, StorageId woId, int requestCode) {
        Intent intent = new Intent(caller, WOMaterialCostActivity.class);
        IntentHelper.putWoId(intent, woId);

        // start wizard
        WizardDispatchActivity.startWizard(caller,
            new ProductSearchListModel(LS.fromResId(R.string.Products_ScrTitle_FindProducts),
                new CostMaterialsSearchHandler()).firstActivityIntentWrapper(),
            new ActivityIntentWrapper(intent, requestCode));
    }

    @Override
    protected void init(Intent i) {
        super.init(i);
        // The intent must carry extras. An absent flag reads as false, so by default the location
        // stays selectable by the user.
        _locationAutoSelected = i.getExtras().getBoolean("location_autoselected");
    }

    @Override
    protected void saveDataState(BundleWriter outState) {
        super.saveDataState(outState);
        // Stored under the same key that init and restoreDataState read, so a recreated activity
        // keeps the location field locked or editable as before.
        outState.putBoolean("location_autoselected", _locationAutoSelected);
    }

    @Override
    protected void restoreDataState(BundleReader savedInstanceState) {
        super.restoreDataState(savedInstanceState);
        _locationAutoSelected = savedInstanceState.getBoolean("location_autoselected");
    }

    @Override
    protected void createUI() {
        // The layout is set before the base setup and before the lookups below, so these views
        // exist when they are found.
        setContentView(R.layout.wo_material_cost);
        super.createUI();
        _productField = (DefaultFieldLayout) findViewById(R.id.material_cost_product);
        _locationField = (DefaultFieldLayout) findViewById(R.id.material_cost_location);
    }

    @Override
    protected void onFillUI(final WOMaterialCostDataHolder dataHolder) {
        super.onFillUI(dataHolder);
        _productField.setValue(dataHolder.getProductName());
        // Only a new cost lets the product be changed. Tapping the field restarts the product
        // search from this activity.
        if (isAddScenario()) {
            _productField.setOnClickListenerAndArrow(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ProductSearchListModel(LS.fromResId(R.string.Products_ScrTitle_FindProducts), new CostMaterialsSearchHandler()).
                        showFirstActivity(WOMaterialCostActivity.this);
                }
            });
        }
        // Without a resolved location the field is hidden. With one, the field opens a location
        // search for the current product, unless the location was auto-selected; in that case the
        // click handler and arrow are cleared by passing null.
        if (dataHolder.getLocation() != null) {
            _locationField.setValue(dataHolder.getLocation().getDisplayableName());
            if (!_locationAutoSelected) {
                _locationField.setOnClickListenerAndArrow(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The location search needs the product as a list item, so one is built
                        // from the holder's product id and name.
                        BaseOnlineListDataObject productListItem = new BaseOnlineListDataObject();
                        productListItem.setServerId(dataHolder.getProductId());
                        productListItem.setDisplayableName(dataHolder.getProductName());
                        new ProductLocationSearchListModel(
                            new CostMaterialsSearchHandler(), productListItem, null)
                            .showFirstActivity(WOMaterialCostActivity.this);
                    }
                });
            } else {
                _locationField.setOnClickListenerAndArrow(null);
            }            
        } else {
            _locationField.setVisibility(View.GONE);
        }
    }

    @Override
    protected View getViewToFocus(DataHolder<WOMaterialCost, WOMaterialCostDataHolder> dataHolder) {
        // Focus always goes to the quantity field, whatever the holder contains.
        return _quantityField.getValueView();
    }

    /**
     * True only when an existing cost is edited and the new quantity does not exceed the saved
     * one; it is always false when adding. Example: saved 5 with new 3 or 5 gives true, and saved
     * 2 with new 4 gives false. When it is true, callers skip the online location lookup and the
     * stock check.
     */
    private boolean wasQuantityDecreased(WOMaterialCostDataHolder dataHolder, WOMaterialCost costForUpdate) {
        return !isAddScenario() && costForUpdate.getQuantity().compareTo(dataHolder.getQuantity()) >= 0;
    }

    @Override
    protected void validateAndSave(final WOMaterialCostDataHolder dataHolder) {
        // The stock check needs a ProductLocation. If none is held and the quantity may grow, the
        // location is fetched online in a SAVE-kind background task. The normal validate-and-save
        // runs only after the result is stored in the holder.
        if (dataHolder.getLocation() == null && !wasQuantityDecreased(dataHolder, getCostForUpdate())) {
            executeTask(new MibetroAsyncTask<WOMaterialCostActivity, ProductLocation>(AsyncTaskKind.SAVE) {
                @Override
                protected ProductLocation makeBackgroundJob() throws Exception {
                    return getOnlineProductLocation(dataHolder);
                }

                @Override
                protected void handleResult(ProductLocation result, WOMaterialCostActivity activity) {
                    dataHolder.setLocation(result);
                    activity.defaultValidateAndSave(dataHolder);
                }
            });
        } else {
            super.validateAndSave(dataHolder);
        }
    }

    @Override
    protected void fillValidationMessageBuilder(WOMaterialCostDataHolder dataHolder, ValidationMessageBuilder messageBuilder) {
        super.fillValidationMessageBuilder(dataHolder, messageBuilder);
        // A zero quantity only adds a warning. BigDecimal.equals also compares scale, so 0.00 does
        // not match ZERO here.
        if (BigDecimal.ZERO.equals(dataHolder.getQuantity())) {
            messageBuilder.addWarning(R.string.Product_Error_ZeroQuantity);
        }
        // check product availability in stock location
        WOMaterialCost c = getCostForUpdate();
        // Stock check: the cost's old quantity is added back to the location's stock and counts as
        // available again. Example: the location holds 3, the cost had 2 and the new quantity is
        // 6. Then 5 is available, which is less than 6, so a warning showing 5 is added unless the
        // location allows negative quantities.
        if (!wasQuantityDecreased(dataHolder, c)) {
            BigDecimal oldMaterialCostQuantity = c.getQuantity();
            // A cost with no stored quantity counts as zero, as when adding.
            if (oldMaterialCostQuantity == null) {
                oldMaterialCostQuantity = BigDecimal.ZERO;
            }
            BigDecimal quantityInUpdatedMaterialCost = dataHolder.getQuantity();
            BigDecimal availableQuantity = dataHolder.getLocation().getQuantity().add(oldMaterialCostQuantity);
            if (!dataHolder.getLocation().isNegativeQuantityAllowed() && availableQuantity.compareTo(quantityInUpdatedMaterialCost) < 0) {
                messageBuilder.addWarning(LS.fromResId(R.string.Product_Error_NotEnoughItemsInStockLocation_1, LS.formatDecimalQuantity(availableQuantity)));
            }
        }
    }

    /**
     * Asks the server for stock locations filtered by the holder's product id and location id,
     * then returns the entry whose bin id equals the holder's bin id. It throws when offline, on a
     * login failure or on a server failure.
     */
    private ProductLocation getOnlineProductLocation(WOMaterialCostDataHolder dataHolder) throws OfflineException, LoginFailureException, ServerFailureException {
        ProductLocationSearchListModel.ProductLocationListMessage message = new ProductLocationSearchListModel.ProductLocationListMessage();
        message.setFilters(Arrays.asList(
                KnownFiltersFactory.stockLocationsByProductId(dataHolder.getProductId()),
                KnownFiltersFactory.stockLocationsByLocationId(dataHolder.getLocationId())));
        getContext().getMessageManager().sendMessageOnline(message);
        List<ProductLocation> list = message.getList();
        for (ProductLocation pl : list) {
            if (pl.getLocationBinId() == dataHolder.getLocationBinId()) {
                return pl;
            }
        }
        // When no bin matches, a substitute is built: zero stock, the holder's ids and price, and
        // negative quantities not allowed, so only the cost's old quantity counts as available.
        // Its name comes from the first returned entry, or from the unknown-value text when the
        // list is empty.
        ProductLocation pl = new ProductLocation();
        pl.setQuantity(BigDecimal.ZERO);
        pl.setServerId(dataHolder.getLocationId());
        pl.setLocationBinId(dataHolder.getLocationBinId());
        pl.setPrice(dataHolder.getPrice());
        pl.setNegativeQuantityAllowed(false);
        if (list.size() > 0) {
            ProductLocation firstLoc =  list.get(0);
            pl.setDisplayableName(getString(firstLoc.getDisplayableName()));
        } else {
            pl.setDisplayableName(getString(R.string.Cmn_Value_Unknown));
        }
        return pl;
    }

    @Override
    protected void onOkResult(int requestCode, Intent data) {
        super.onOkResult(requestCode, data);
        // On a search result, a clone of the UI holder receives the returned location and then the
        // intent's other extras, and the clone becomes the new data holder. When a location is
        // present, updateFromIntent also resets quantity and price.
        ProductLocation location = IntentHelper.getParcelableExtra(data, "location");
        WOMaterialCostDataHolder dataHolder =  getUiDataHolderClone();
        dataHolder.setLocation(location);
        dataHolder.updateFromIntent(data);
        setDataHolder(dataHolder);
    }
}
