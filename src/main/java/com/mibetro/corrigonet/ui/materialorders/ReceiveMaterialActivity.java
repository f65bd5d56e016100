/*
 * Lets the user record how much of one material order item arrived and at what unit price. show
 * passes the order id, the item and a last-item flag as intent extras, and init reads them back
 * into fields. DataHolder.createDataHolder seeds a UIDataHolder from the item's price and ordered
 * quantity, and onFillUIImpl copies those values into the form. On submit, fillDataHolder reads
 * the edited values back, fillValidationMessageBuilder checks them, and saveImpl sends an
 * OrderItemUpdateMessage. When the last outstanding item is fully received, saveImpl then opens
 * OrderReceivedDialog to offer marking the whole order received.
 */
package com.mibetro.corrigonet.ui.materialorders;

import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.DefaultEditFieldLayout;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.dialogs.DialogButton;
import com.mibetro.common.ui.dialogs.PersistentAlertDialog;
import com.mibetro.common.ui.inputfilters.DecimalInputFilter;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.materialorders.MaterialOrderItem;
import com.mibetro.corrigonet.materialorders.OrderItemUpdateMessage;
import com.mibetro.corrigonet.materialorders.OrderStatus;
import com.mibetro.corrigonet.materialorders.OrderUpdateMessage;

import java.math.BigDecimal;
import java.util.List;

public class ReceiveMaterialActivity extends ActivityWithDataHolder<ReceiveMaterialActivity.UIDataHolder, ReceiveMaterialActivity.DataHolder, ReceiveMaterialActivity.DataSource> {

    /**
     * Extra keys shared by show, init and DataHolder.createDataHolder; the last of these reads the
     * item extra on its own rather than using _orderItem.
     */
    private static String INTENT_ORDER_ID = "orderId";
    private static String INTENT_ORDER_ITEM = "orderItem";
    private static String INTENT_IS_LAST_ITEM = "isLastItem";

    /**
     * Set in init from the intent; a missing order id gives 0 and a missing last-item flag gives
     * false.
     */
    private int _orderId;
    private MaterialOrderItem _orderItem;
    private boolean _isLastItem;

    private DefaultEditFieldLayout _priceField;
    private DefaultEditFieldLayout _receivedQuantityField;
    private DefaultFieldLayout _quantityField;
    private DefaultFieldLayout _productCodeField;
    private DefaultFieldLayout _productNameField;
    private Button _saveButton;

    /**
     * isLastNotReceivedItem is decided by the caller and only affects saveImpl, where it lets a
     * full receipt prompt the order-level status dialog.
     */
    public static void show(BaseActivity activity, int orderId, MaterialOrderItem orderItem, boolean isLastNotReceivedItem){
        Intent i = new Intent(activity, ReceiveMaterialActivity.class);
        i.putExtra(INTENT_ORDER_ID, orderId);
        IntentHelper.putExtra(i, INTENT_ORDER_ITEM, orderItem);
        i.putExtra(INTENT_IS_LAST_ITEM, isLastNotReceivedItem);
        activity.startActivity(i);
    }

    @Override
    protected void init(Intent intent) {
        // The base init runs first, then the extras are copied. createDataSource passes _orderItem
        // along, so it relies on init having set it.
        super.init(intent);
        _orderItem = IntentHelper.getParcelableExtra(intent, INTENT_ORDER_ITEM);
        _orderId = intent.getIntExtra(INTENT_ORDER_ID, 0);
        _isLastItem = intent.getBooleanExtra(INTENT_IS_LAST_ITEM, false);
    }

    @Override
    protected DataSource createDataSource(Intent intent) {
        return new DataSource(_orderItem);
    }

    @Override
    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.MaterialOrder_ScrTitle_ReceivePart);
    }

    @Override
    protected void createUI() {
        // The form is one vertical column inside a ScrollView so all rows and the save button stay
        // reachable on small screens. The first three rows come from FieldFactory and the price
        // and received rows are edit fields.
        ScrollView sv = new ScrollView(this);
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);

        _productNameField = FieldFactory.getValueAccentedField(this);
        _productNameField.setLabel(R.string.MaterialOrder_CellTitle_ProductName);
        _productNameField.setDivider(true);
        container.addView(_productNameField);

        _productCodeField = FieldFactory.getValueAccentedField(this);
        _productCodeField.setLabel(R.string.MaterialOrder_CellTitle_ProductCode);
        _productCodeField.setDivider(true);
        container.addView(_productCodeField);

        _quantityField = FieldFactory.getValueAccentedField(this);
        _quantityField.setLabel(R.string.MaterialOrder_CellTitle_OrderedQuantity);
        _quantityField.setDivider(true);
        // The ordered quantity row gets a decimal input type and the cost quantity filter, the
        // same kind of filtering used for quantities elsewhere.
        _quantityField.getValueView().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        _quantityField.getValueView().setFilters(new InputFilter[] { DecimalInputFilter.createCostQuantityFilter() });
        container.addView(_quantityField);


        _priceField = new DefaultEditFieldLayout(this);
        _priceField.setLabel(R.string.MaterialOrder_CellTitle_UnitPrice);
        _priceField.setDivider(true);
        // Price accepts signed decimals, and createCostPriceFilter(2) governs what may be typed.
        _priceField.getValueView().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        _priceField.getValueView().setFilters(new InputFilter[] { DecimalInputFilter.createCostPriceFilter(2) });
        container.addView(_priceField);

        _receivedQuantityField = new DefaultEditFieldLayout(this);
        _receivedQuantityField.setLabel(R.string.MaterialOrder_CellTitle_UnitsReceived);
        _receivedQuantityField.setDivider(true);
        // Received units allow digits only, with no sign or decimal point, matching the int
        // received quantity.
        _receivedQuantityField.getValueView().setInputType(InputType.TYPE_CLASS_NUMBER);
        container.addView(_receivedQuantityField);

        _saveButton = new Button(this);
        _saveButton.setText(R.string.Cmn_Btn_Save);
        // The click goes to the base class's submit listener instead of calling saveImpl directly,
        // so filling and validation can run before saving.
        _saveButton.setOnClickListener(getSubmitClickListener());
        container.addView(_saveButton);

        sv.addView(container);
        setContentView(sv);
    }

    @Override
    protected void saveImpl(UIDataHolder dataHolder) {
        // The server id identifies the line within the order, and price and quantity are the
        // values the user confirmed.
        OrderItemUpdateMessage msg = new OrderItemUpdateMessage(_orderId,
                _orderItem.getServerId(),
                dataHolder.productPrice,
                dataHolder.receivedQuantity);
        getContext().getMessageManager().sendMessage(msg);

        // if all qtys received - ask about status report
        if (_isLastItem && (dataHolder.receivedQuantity == _orderItem.getQuantity())){
            showDialog(new OrderReceivedDialog(_orderId));
        } else{
            finishWithOK();
        }
    }

    @Override
    protected void onFillUIImpl(DataHolder dataHolder, UIDataHolder uiDataHolder) {
        // Name, code and ordered quantity always come from the item extra. Price and received
        // units come from uiDataHolder, which is parcelled, so values the user already entered are
        // the ones shown.
        super.onFillUIImpl(dataHolder, uiDataHolder);
        _productNameField.setValue(_orderItem.getDisplayableName());
        _productCodeField.setValue(_orderItem.getProductCode());
        _quantityField.setValue(String.valueOf(_orderItem.getQuantity()));
        _priceField.setValue(getString(Tools.formatMoney(uiDataHolder.productPrice)));
        _receivedQuantityField.setValue(String.valueOf(uiDataHolder.receivedQuantity));
    }

    @Override
    protected void fillDataHolder(UIDataHolder dataHolder) {
        // This copies the parsed field values into the holder that validation and saveImpl then
        // read.
        dataHolder.productPrice = _priceField.getBigDecimalValue();
        dataHolder.receivedQuantity = _receivedQuantityField.getIntValue();
    }

    @Override
    protected void fillValidationMessageBuilder(UIDataHolder dataHolder, ValidationMessageBuilder messageBuilder) {
        super.fillValidationMessageBuilder(dataHolder, messageBuilder);
        // Emptiness is tested on the raw field text, separately from the numeric range checks
        // below on the parsed quantity.
        if (_priceField.getValue().length() == 0) messageBuilder.addEmptyWarning(R.string.MaterialOrder_CellTitle_UnitPrice);
        if (_receivedQuantityField.getValue().length() == 0) messageBuilder.addEmptyWarning(R.string.MaterialOrder_CellTitle_UnitsReceived);
        // For example, with 10 ordered, receiving 0 adds the must-be-positive warning, and
        // receiving 12 adds the overflow warning naming the received-units label and 10.
        if (dataHolder.receivedQuantity <= 0) messageBuilder.addWarning(R.string.MaterialOrder_Validation_ReceivedShouldBePositive);
        if (dataHolder.receivedQuantity > _orderItem.getQuantity()) messageBuilder.addWarning(LS.fromResId(
                R.string.MaterialOrder_Validation_QuantityOverflow_2,
                LS.fromResId(R.string.MaterialOrder_CellTitle_UnitsReceived),
                _orderItem.getQuantity()));
    }

    /**
     * A persistent alert asking whether to mark the whole order received. The order id is written
     * after the base state, and the private ParcelReader constructor reads it back in that same
     * order.
     */
    public static class OrderReceivedDialog extends PersistentAlertDialog<BaseActivity>{

        private final int _orderId;

        public OrderReceivedDialog(int orderId) {
            super(R.string.MaterialOrder_DlgMsg_MarkOrderReceived);
            _orderId = orderId;
        }

        private OrderReceivedDialog(ParcelReader in){
            super(in);
            _orderId = in.readInt();
        }

        @Override
        protected void createDialogButtons(List<DialogButton<? super BaseActivity>> buttons) {
            // Yes sends an OrderUpdateMessage with status Received for the order and finishes the
            // activity with OK, while the second button is the stock FINISH_NO.
            buttons.add(new DialogButton(R.string.Cmn_Value_Yes, new DialogButton.OnDialogButtonClickListener<BaseActivity>() {

                @Override
                public void onClick(BaseActivity activity) {
                    OrderUpdateMessage msg = new OrderUpdateMessage(_orderId, OrderStatus.Received);
                    activity.getContext().getMessageManager().sendMessage(msg);
                    activity.finishWithOK();
                }

            }));
            buttons.add(DialogButton.FINISH_NO);
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeInt(_orderId);
        }
    }

    /**
     * Holds the editable price and received quantity. Received starts at the full ordered
     * quantity, so saving an untouched last item hits the equality in saveImpl. The parcel order
     * is base state, then price as a serializable, then the int, and the reading constructor
     * mirrors it.
     */
    public static class UIDataHolder extends BaseDataHolder{

        private BigDecimal productPrice;
        private int receivedQuantity;

        public UIDataHolder(MaterialOrderItem orderItem) {
            this.productPrice = orderItem.getPrice();
            this.receivedQuantity = orderItem.getQuantity();
        }

        private UIDataHolder(ParcelReader in){
            super(in);
            this.productPrice = (BigDecimal) in.readSerializable();
            this.receivedQuantity = in.readInt();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeSerializable(this.productPrice);
            dest.writeInt(this.receivedQuantity);
        }
    }

    public static class DataHolder extends AbstractDataHolder implements IEditDataHolder<UIDataHolder> {
        protected DataHolder(AbstractDataHolder oldDataHolder) {
            super(oldDataHolder);
        }

        protected DataHolder() {
            super();
        }

        @Override
        public UIDataHolder createDataHolder(MibetroContext context, Intent intent) {
            MaterialOrderItem orderItem = IntentHelper.getParcelableExtra(intent, INTENT_ORDER_ITEM);
            return new UIDataHolder(orderItem);
        }
    }

    /**
     * A data source with nothing to load, whose createEmptyDataHolder hands out a fresh
     * DataHolder. The item argument of the constructor is accepted but not stored.
     */
    public static class DataSource extends EmptyDataSource<DataHolder> {

        protected DataSource(MaterialOrderItem orderItem) {
        }

        protected DataSource(ParcelReader in) {
            super(in);
        }

        @Override
        protected DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }
    }
}
