/*
 * Runs the form for adding or editing one money cost line of a work order. init reads a required
 * work-order id and an optional cost id from the intent, and a missing cost id selects the add
 * path. A CostTypeInfo from the subclass supplies category, classes, price label, quantity
 * precision, finish action and message factory, and it is parceled into every data source and data
 * holder. AddDataSource yields a holder that creates a new cost, while EditDataSource loads the
 * stored one through WOChildDataSource. Price or quantity edits recompute the shown amount. Save
 * and delete write the cost to the database and send an INSERT, UPDATE or DELETE message.
 */
package com.mibetro.corrigonet.ui.wo.costs;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.serialization.SerializationUtils;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.controls.DefaultEditFieldLayout;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.ui.delegatedactions.FinishDelegatedUIAction;
import com.mibetro.common.ui.delegatedactions.ParcelableDelegatedUIAction;
import com.mibetro.common.ui.dialogs.OkCancelDialog;
import com.mibetro.common.ui.inputfilters.DecimalInputFilter;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.data.Operation;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.corrigonet.jcservice.Session;
import com.mibetro.corrigonet.ui.wo.WOChildDataSource;
import com.mibetro.corrigonet.wo.CostCategory;
import com.mibetro.corrigonet.wo.WOMoneyCost;
import com.mibetro.corrigonet.wo.WOMoneyCostMessage;
import com.mibetro.corrigonet.wo.WorkOrder;

import java.math.BigDecimal;

public abstract class BaseWOMoneyCostActivity<T extends WOMoneyCost,
                                              UIDataHolderT extends BaseWOMoneyCostDataHolder<T>>
    extends ActivityWithDataHolder<UIDataHolderT, BaseWOMoneyCostActivity.DataHolder<T, UIDataHolderT>, DataSource<? extends BaseWOMoneyCostActivity.DataHolder<T, UIDataHolderT>>>
{
    /**
     * Limit on the absolute price. The warning fires only when |price| is strictly greater, so
     * -1000000.01 warns and 1000000 does not.
     */
    private final BigDecimal MAX_COST_PRICE = new BigDecimal(1000*1000);

    public static final String INTENT_COST_ID = "costId";
    /**
     * Set once by the subclass constructor and shared with the data sources, which parcel their
     * own copy.
     */
    protected final CostTypeInfo<T, UIDataHolderT> _costTypeConfig;
    private StorageId _woStorageId;
    /**
     * Null when the intent has no cost id extra, and that is what isAddScenario tests.
     */
    private StorageId _costId;

    protected DefaultEditFieldLayout _priceField;
    protected DefaultEditFieldLayout _quantityField;
    protected DefaultFieldLayout _amountField;
    private Button _saveBtn;

    /**
     * A single instance, so onFillUI can remove it and add it back without attaching duplicate
     * listeners.
     */
    private final AmountWatcher _amountWatcher = new AmountWatcher();

    protected BaseWOMoneyCostActivity(CostTypeInfo<T, UIDataHolderT> costTypeConfig) {
        _costTypeConfig = costTypeConfig;
    }

    @Override
    protected void init(Intent intent) {
        super.init(intent);
        _woStorageId = IntentHelper.getWoId(intent);
        // The work-order id is required because AddDataHolder.getCostForUpdate uses it to attach a
        // new cost to its work order.
        if (_woStorageId==null) {
            throw new IllegalStateException("WO ID is required");            
        }
        _costId = (StorageId)intent.getSerializableExtra(INTENT_COST_ID);
    }
    
    protected final boolean isAddScenario() {
        return _costId == null;
    }

    @Override
    protected BaseDataSource<T, UIDataHolderT, ? extends DataHolder<T, UIDataHolderT>> createDataSource(Intent intent) {
        // Add mode builds the cost from scratch; edit mode must first load the stored cost by its
        // id.
        return isAddScenario()
               ? new AddDataSource<T, UIDataHolderT>(intent, _costTypeConfig)
               : new EditDataSource<T, UIDataHolderT>(_costId, _costTypeConfig);
    }

    @Override
    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromLS(getScreenTitle());
    }

    protected LS getScreenTitle() {
        return LS.fromResId(
            isAddScenario() ? R.string.WoCosts_ScrTitle_AddCost_1 : R.string.WoCosts_ScrTitle_EditCost_1,
            _costTypeConfig.getCostCategory().getSingularName());
    }

    @Override
    protected void createUI() {
        _priceField = (DefaultEditFieldLayout)findViewById(R.id.wo_money_cost_price);
        _priceField.setLabel(_costTypeConfig.getPriceFieldLabel());
        // The signed flag allows negative prices, which is why validation checks the price limit
        // on the absolute value.
        _priceField.getValueView()
            .setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        // The number of decimal places depends on the cost category and the server session (see
        // getPriceAfterDot).
        _priceField.getValueView()
            .setFilters(new InputFilter[]{DecimalInputFilter.createCostPriceFilter(_costTypeConfig.getPriceAfterDot(getContext().getSession()))});
        _priceField.getValueView().setSelectAllOnFocus(true);

        _quantityField = (DefaultEditFieldLayout)findViewById(R.id.wo_money_cost_quantity);
        // Decimal quantities get a decimal keyboard and filter. Otherwise only unsigned whole
        // numbers can be typed, and no filter is set.
        if (_costTypeConfig.isSupportsDecimalQuantity()) {
            _quantityField.getValueView()
                .setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            _quantityField.getValueView()
                .setFilters(new InputFilter[]{DecimalInputFilter.createCostQuantityFilter()});
        } else {
            _quantityField.getValueView().setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        _quantityField.getValueView().setSelectAllOnFocus(true);
        
        _amountField = (DefaultFieldLayout)findViewById(R.id.wo_money_cost_amount);
        
        _saveBtn = (Button)findViewById(R.id.wo_money_cost_save_btn);
        // There is no stored cost to delete in add mode. In edit mode deletion runs only after the
        // user confirms the OkCancelDialog, through the parcelable DeleteCostAction.
        Button deleteBtn = (Button)findViewById(R.id.wo_money_cost_delete_btn);
        if (isAddScenario()) {
            deleteBtn.setVisibility(View.GONE);
        } else {
            deleteBtn.setOnClickListener(new SafeClickListener() {
                protected void handle() {
                    showDialog(new OkCancelDialog(LS.fromResId(R.string.Alert_DlgMsg_ConfirmDelete_1,
                        _costTypeConfig.getCostCategory().getSingularName()),
                        new DeleteCostAction()));
                }
            });
        }
    }
    
    @Override
    protected void onFillUIImpl(DataHolder<T, UIDataHolderT> dataHolder, UIDataHolderT uiDataHolder) {
        super.onFillUIImpl(dataHolder, uiDataHolder);
        onFillUI(uiDataHolder);
    }

    protected void onFillUI(UIDataHolderT dataHolder) {
        // The watcher is detached while the fields are filled from code, so setValue does not
        // trigger an amount recalculation from half-filled fields. It is attached again once both
        // fields hold their values.
        _priceField.getValueView().removeTextChangedListener(_amountWatcher);
        _quantityField.getValueView().removeTextChangedListener(_amountWatcher);

        _priceField.setValue(getString(Tools.formatMoney(dataHolder.getPrice())));
        if (_costTypeConfig.isSupportsDecimalQuantity()) {
            _quantityField.setValue(Tools.formatQuantity(dataHolder.getQuantity()));
        } else {
            // Whole-number quantities drop any fraction, so a stored 2.7 is shown as "2".
            _quantityField.setValue(String.format("%d", dataHolder.getQuantity().intValue()));
        }
        fillAmount(dataHolder);

        _priceField.getValueView().addTextChangedListener(_amountWatcher);
        _quantityField.getValueView().addTextChangedListener(_amountWatcher);
        // The save listener is attached only after the first fill, so the button does nothing
        // until data has loaded.
        _saveBtn.setOnClickListener(getSubmitClickListener());
    }

    private void fillAmount(UIDataHolderT dataHolder) {
        _amountField.setValue(Tools.formatMoney(dataHolder.getAmount()));
    }    
    
    @Override
    protected void fillDataHolder(UIDataHolderT dataHolder) {
        // Copies the parsed field values into the UI holder. AmountWatcher and validation then
        // read them from there.
        dataHolder.setPrice(_priceField.getBigDecimalValue());
        dataHolder.setQuantity(_quantityField.getBigDecimalValue());
    }
    
    protected final T getCostForUpdate() {
        return getDataHolder().getCostForUpdate(getContext(), _woStorageId);
    }
    
    @Override
    protected void fillValidationMessageBuilder(UIDataHolderT dataHolder, ValidationMessageBuilder messageBuilder) {
        super.fillValidationMessageBuilder(dataHolder, messageBuilder);
        // The empty checks look at the raw field text, not the parsed value.
        if (_priceField.getValue().length() == 0) {
            messageBuilder.addEmptyWarning(_costTypeConfig.getPriceFieldLabel());
        }
        // Example: a price of 1500000 gives compareTo equal to -1, so the overflow warning lists
        // the label and the limit.
        if (MAX_COST_PRICE.compareTo(dataHolder.getPrice().abs()) < 0) {
            messageBuilder.addWarning(LS.fromResId(R.string.Cmn_Validation_PriceOverflow_2,
                                                   _costTypeConfig.getPriceFieldLabel(), MAX_COST_PRICE));
        }
        if (_quantityField.getValue().length() == 0) {
            messageBuilder.addEmptyWarning(R.string.WoCosts_CellTitle_Quantity);
        }
    }

    @Override
    protected final void saveImpl(UIDataHolderT dataHolder) {
        // Add mode gives a new cost attached to the work order, and edit mode gives the loaded
        // instance. The form values are then copied onto it.
        T cost = getCostForUpdate();
        Operation operation = isAddScenario() ? Operation.INSERT : Operation.UPDATE;
        dataHolder.fillCost(cost);
        // The cost is stored locally before its message is queued, and the configured finish
        // action runs last.
        getContext().getWorkOrderManager().saveWOChildToDB(cost, _costTypeConfig.getCostClass());
        getContext().getMessageManager().sendMessage(_costTypeConfig.createMessage(operation, cost));
        _costTypeConfig.getOnFinishAction().showUI(this);
    }

    /**
     * Deletion is a soft delete. The cost is saved with its deleted flag set and a DELETE message
     * is sent, then the activity finishes with OK.
     */
    private void onDelete() {
        T cost = getCostForUpdate();
        cost.setDeleted(true);
        getContext().getWorkOrderManager().saveWOChildToDB(cost, _costTypeConfig.getCostClass());
        getContext().getMessageManager().sendMessage(_costTypeConfig.createMessage(Operation.DELETE, cost));
        finishWithOK();
    }

    /**
     * Per-cost-type settings that travel inside parcels. Subclasses supply only createMessage, and
     * the constructor that reads a parcel must read the fields in the same order that
     * writeToParcel writes them.
     */
    public abstract static class CostTypeInfo<T extends WOMoneyCost, UIDataHolderT extends BaseWOMoneyCostDataHolder<T>>
        implements MibetroParcelable
    {
        /**
         * Shared labels that subclasses can pass as priceFieldLabel.
         */
        public static final LS RATE_LABEL = LS.fromResId(R.string.WoCosts_CellTitle_Rate);
        public static final LS PRICE_LABEL = LS.fromResId(R.string.WoCosts_CellTitle_Price);
        public static final LS UNIT_COST_LABEL = LS.fromResId(R.string.WoCosts_CellTitle_UnitCost);

        private final CostCategory _costCategory;
        private final Class<T> _costClass;
        private final Class<? extends UIDataHolderT> _dataHolderClass;
        private final LS _priceFieldLabel;
        private final boolean _supportsDecimalQuantity;
        private final ParcelableDelegatedUIAction<BaseActivity> _onFinishAction;

        /**
         * onSaveAction becomes the action that saveImpl runs when it finishes.
         */
        public CostTypeInfo(CostCategory costCategory,
                            Class<T> costClass,
                            Class<UIDataHolderT> dataHolderClass,
                            LS priceFieldLabel,
                            boolean supportsDecimalQuantity,
                            ParcelableDelegatedUIAction<BaseActivity> onSaveAction)
        {
            _costCategory = costCategory;
            _costClass = costClass;
            _dataHolderClass = dataHolderClass;
            _priceFieldLabel = priceFieldLabel;
            _supportsDecimalQuantity = supportsDecimalQuantity;
            _onFinishAction = onSaveAction;
        }

        public CostTypeInfo(CostCategory costCategory,
                            Class<T> costClass,
                            Class<UIDataHolderT> dataHolderClass,
                            LS priceFieldLabel,
                            boolean supportsDecimalQuantity)
        {
            _costCategory = costCategory;
            _costClass = costClass;
            _dataHolderClass = dataHolderClass;
            _priceFieldLabel = priceFieldLabel;
            _supportsDecimalQuantity = supportsDecimalQuantity;
            // Without an explicit action, the screen finishes with an OK result after saving.
            _onFinishAction = FinishDelegatedUIAction.finishWithOk();
        }

        @SuppressWarnings("unchecked")
        protected CostTypeInfo(ParcelReader in) {
            _costCategory = (CostCategory)in.readSerializable();
            _costClass = (Class<T>)in.readSerializable();
            _dataHolderClass = (Class<? extends UIDataHolderT>)in.readSerializable();
            _priceFieldLabel = (LS)in.readSerializable();
            _supportsDecimalQuantity = in.readBool();
            _onFinishAction = (ParcelableDelegatedUIAction<BaseActivity>)in.readMibetroParcelable();
        }

        public void writeToParcel(ParcelWriter dest) {
            dest.writeSerializable(_costCategory);
            dest.writeSerializable(_costClass);
            dest.writeSerializable(_dataHolderClass);
            dest.writeSerializable(_priceFieldLabel);
            dest.writeBool(_supportsDecimalQuantity);
            dest.writeMibetroParcelable(_onFinishAction);
        }

        public CostCategory getCostCategory() {
            return _costCategory;
        }

        public Class<T> getCostClass() {
            return _costClass;
        }

        public Class<? extends UIDataHolderT> getDataHolderClass() {
            return _dataHolderClass;
        }

        public boolean isSupportsDecimalQuantity() {
            return _supportsDecimalQuantity;
        }

        public LS getPriceFieldLabel() {
            return _priceFieldLabel;
        }

        public DelegatedUIAction<BaseActivity> getOnFinishAction() {
            return _onFinishAction;
        }

        /**
         * Material costs always use 2 decimal places. Other categories use 4 when the server
         * version supports 4-digit cost prices, and 2 otherwise.
         */
        public int getPriceAfterDot(Session session) {
            if (_costCategory!=CostCategory.MATERIAL) {
                return ServerVersionHelper.is4DigitsCostPriceSupported(session) ? 4 : 2;
            }
            return 2;
        }

        /**
         * Builds the message that saveImpl and onDelete send for the given operation.
         */
        public abstract WOMoneyCostMessage<T> createMessage(Operation operation, T cost);
    }

    public static class AddDataHolder<T extends WOMoneyCost, UIDataHolderT extends BaseWOMoneyCostDataHolder<T>>
        extends BaseWOMoneyCostActivity.DataHolder<T, UIDataHolderT>
        implements MibetroParcelable
    {
        protected AddDataHolder(CostTypeInfo<T, UIDataHolderT> costTypeConfig) {
            super(costTypeConfig);
        }

        protected AddDataHolder(AddDataHolder<T, UIDataHolderT> dataHolder) {
            super(dataHolder);
        }

        protected AddDataHolder(ParcelReader in) {
            super(in);
        }

        /**
         * Each call creates a new instance of the cost class and links it to the work order found
         * by storage id. saveImpl calls it once per save.
         */
        public T getCostForUpdate(MibetroContext context, StorageId woStorageId) {
            WorkOrder workOrder = context.getWorkOrderManager().getAnyWoByStorageId(woStorageId);
            T cost = Tools.newInstance(getCostTypeConfig().getCostClass());
            cost.setWorkOrder(workOrder);
            return cost;
        }

        @Override
        public UIDataHolderT createDataHolder(MibetroContext context, Intent intent) {
            UIDataHolderT dataHolder = Tools.newInstance(getCostTypeConfig().getDataHolderClass());
            // updateFromIntent seeds the defaults, price 0 and quantity 1.
            dataHolder.updateFromIntent(intent);
            return dataHolder;
        }
    }

    public static class EditDataHolder<T extends WOMoneyCost, UIDataHolderT extends BaseWOMoneyCostDataHolder<T>>
        extends BaseWOMoneyCostActivity.DataHolder<T, UIDataHolderT>
    {
        /**
         * The loaded cost comes from this holder, and edits are applied to that same instance when
         * saving.
         */
        private WOChildDataSource.DataHolder<T> _childDataHolder;

        protected EditDataHolder(WOChildDataSource.DataHolder<T> childDataHolder,
                                 CostTypeInfo<T, UIDataHolderT> costTypeConfig)
        {
            super(costTypeConfig);
            _childDataHolder = childDataHolder;
        }

        protected EditDataHolder(EditDataHolder<T, UIDataHolderT> dataHolder) {
            super(dataHolder);
        }

        protected EditDataHolder(ParcelReader in) {
            super(in);
        }

        /**
         * The work-order id is ignored here because the loaded cost already belongs to its work
         * order.
         */
        public T getCostForUpdate(MibetroContext context, StorageId woStorageId) {
            return _childDataHolder.getChild();
        }

        public UIDataHolderT createDataHolder(MibetroContext context, Intent intent) {
            UIDataHolderT dataHolder = Tools.newInstance(getCostTypeConfig().getDataHolderClass());
            // Seeds the form with the stored cost's quantity and price.
            dataHolder.updateFromCost(_childDataHolder.getChild());
            return dataHolder;
        }
    }

    /**
     * Common base for the add and edit holders. It keeps the cost-type config and decides which
     * cost object a save updates.
     */
    public abstract static class DataHolder<T extends WOMoneyCost,
                                            UIDataHolderT extends BaseWOMoneyCostDataHolder<T>>
        extends AbstractDataHolder
        implements IEditDataHolder<UIDataHolderT>
    {
        private final CostTypeInfo<T, UIDataHolderT> _costTypeConfig;

        protected DataHolder(CostTypeInfo<T, UIDataHolderT> costTypeConfig) {
            _costTypeConfig = costTypeConfig;
        }

        protected DataHolder(DataHolder<T, UIDataHolderT> dataHolder) {
            // Copies the config through a parcel round trip, so a copied holder does not share the
            // config instance.
            _costTypeConfig = SerializationUtils.cloneViaParcel(dataHolder._costTypeConfig);
        }

        protected DataHolder(ParcelReader in) {
            super(in);
            // Reads the base state first and then the config, matching writeToParcel.
            _costTypeConfig = (CostTypeInfo<T, UIDataHolderT>)in.readMibetroParcelable();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeMibetroParcelable(_costTypeConfig);
        }

        public CostTypeInfo<T, UIDataHolderT> getCostTypeConfig() {
            return _costTypeConfig;
        }

        public abstract T getCostForUpdate(MibetroContext context, StorageId woStorageId);
    }

    /**
     * Keeps the cost-type config so data holders can be built after a restore from a parcel.
     */
    abstract static class BaseDataSource<T extends WOMoneyCost,
                                         UIDataHolderT extends BaseWOMoneyCostDataHolder<T>,
                                         DataHolderT extends DataHolder<T, UIDataHolderT>>
        extends AbstractDataSource<DataHolderT>
    {
        protected final CostTypeInfo<T, UIDataHolderT> _costTypeConfig;

        protected BaseDataSource(PersistIsLoadedState persistIsLoadedState, CostTypeInfo<T, UIDataHolderT> costTypeConfig) {
            super(persistIsLoadedState);
            _costTypeConfig = costTypeConfig;
        }

        protected BaseDataSource(ParcelReader in) {
            super(in);
            _costTypeConfig = (CostTypeInfo<T, UIDataHolderT>)in.readMibetroParcelable();
        }

        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeMibetroParcelable(_costTypeConfig);
        }
    }

    public static class AddDataSource<T extends WOMoneyCost, UIDataHolderT extends BaseWOMoneyCostDataHolder<T>> extends
        BaseDataSource<T, UIDataHolderT, AddDataHolder<T, UIDataHolderT>> {

        protected AddDataSource(Intent intent, CostTypeInfo<T, UIDataHolderT> costTypeConfig) {
            super(PersistIsLoadedState.PersistState, costTypeConfig);
        }

        protected AddDataSource(ParcelReader in) {
            super(in);
        }

        @Override
        protected AddDataHolder<T, UIDataHolderT> loadDataImpl(AddDataHolder<T, UIDataHolderT> oldDataHolder,
                                                               boolean forceUserTriggered,
                                                               DataSourceLoadingContext loadingContext)
            throws Exception
        {
            // Adding needs no I/O, so loading only builds the holder.
            return createDataHolder(oldDataHolder);
        }

        @Override
        protected AddDataHolder<T, UIDataHolderT> createEmptyDataHolder() {
            return new AddDataHolder<T, UIDataHolderT>(_costTypeConfig);
        }
    }    
    
    public static class EditDataSource<T extends WOMoneyCost,
                                       UIDataHolderT extends BaseWOMoneyCostDataHolder<T>>
        extends BaseDataSource<T, UIDataHolderT, EditDataHolder<T, UIDataHolderT>>
    {
        private WOChildDataSource<T> _woChildDataSource;

        protected EditDataSource(ParcelReader in) {
            super(in);
        }

        @SuppressWarnings("unchecked")
        protected EditDataSource(StorageId costId, CostTypeInfo<T, UIDataHolderT> costTypeConfig) {
            super(PersistIsLoadedState.ReLoadAfterRestore, costTypeConfig);
            // The child source fetches the cost with this id as an instance of the configured cost
            // class.
            _woChildDataSource = new WOChildDataSource<T>(costId, (Class<T>)_costTypeConfig.getCostClass());
        }

        @Override
        protected EditDataHolder<T, UIDataHolderT> loadDataImpl(EditDataHolder<T, UIDataHolderT> oldDataHolder,
                                                                boolean forceUserTriggered,
                                                                DataSourceLoadingContext loadingContext)
            throws Exception
        {
            // The child source is loaded first because createEmptyDataHolder passes its data
            // holder into the new EditDataHolder.
            loadingContext.loadDataSource(_woChildDataSource, forceUserTriggered);
            return createDataHolder(oldDataHolder);
        }

        @Override
        protected EditDataHolder<T, UIDataHolderT> createEmptyDataHolder() {
            return new EditDataHolder<T, UIDataHolderT>(_woChildDataSource.getDataHolder(), _costTypeConfig);
        }
    }

    /**
     * After each edit of price or quantity, it parses the fields into the UI holder and shows the
     * amount from a clone. For example, price 12.345 and quantity 3 give 37.035, which is shown as
     * 37.04.
     */
    private final class AmountWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            
        }

        @Override
        public void afterTextChanged(Editable s) {
            fillDataHolder();
            fillAmount(getUiDataHolderClone());
        }
    }

    /**
     * A parcelable callback, so the confirmation dialog can reach the activity and run onDelete.
     */
    static class DeleteCostAction extends SimpleActivityAction<BaseWOMoneyCostActivity<?,?>> {
        DeleteCostAction() {
        }

        DeleteCostAction(ParcelReader in) {
            super(in);
        }

        public void onAction(BaseWOMoneyCostActivity<?, ?> activity) {
            activity.onDelete();
        }
    }    
}
