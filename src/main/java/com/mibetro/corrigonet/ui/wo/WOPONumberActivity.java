/*
 * Edits the purchase-order number of one work order on a single-field form. The data holder seeds
 * the form's UI holder with the order's current PO number, and onFillUIImpl copies it into the
 * text field. On submit, saveImpl runs a background SAVE task. The task writes the field's value
 * into the work order, saves it to the database and sends an update message naming only the PO
 * number field. When the task finishes, the activity closes with an OK result.
 */
package com.mibetro.corrigonet.ui.wo;

import android.content.Intent;
import android.text.InputFilter;
import android.widget.Button;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.controls.NewLineAwareLengthInputFilter;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolderWithWO;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.wo.WOUpdateMessage;
import com.mibetro.corrigonet.wo.WorkOrder;

public class WOPONumberActivity extends ActivityWithDataHolder<WOPONumberActivity.UIDataHolder, WOPONumberActivity.DataHolder, WOPONumberActivity.DataSource> {
    /**
     * Created in createUI; onFillUIImpl, fillDataHolder and the save task all read or write this
     * field, so createUI must run before any of them.
     */
    private EditText _poNumberField;

    //****** Data source ********* //
    protected DataSource createDataSource(Intent intent) {
        return new DataSource(intent);
    }

    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Wo_ScrTitle_PONumber);
    }

    protected void createUI() {
        setContentView(R.layout.wo_po_number);
        _poNumberField = (EditText) findViewById(R.id.wo_po_number_field);
        // Input is limited to 20 characters by a length filter that is aware of newlines.
        _poNumberField.setFilters(new InputFilter[] {new NewLineAwareLengthInputFilter(20)});
        Button saveBtn = (Button) findViewById(R.id.wo_po_number_save_btn);
        // The base class's submit listener is the only way a save is started from this screen.
        saveBtn.setOnClickListener(getSubmitClickListener());
    }

    @Override
    protected void saveImpl(final UIDataHolder dataHolder) {
        // The task object is handed to executeTask. makeBackgroundJob does the work and returns no
        // value, and handleResult receives the activity to finish.
        executeTask(new MibetroAsyncTask<WOPONumberActivity, Void>(AsyncTaskKind.SAVE) {
            @Override
            protected Void makeBackgroundJob() throws Exception {
                final WorkOrder workOrder = getDataHolder().getWorkOrder();
                // The new value is read from the text field, not from the dataHolder argument.
                workOrder.setPoNumber(_poNumberField.getStringValue());
                // The order is stored locally before the update message is sent, so the message
                // refers to data that is already saved.
                getContext().getWorkOrderManager().saveWorkOrderToDB(workOrder);

                // Only PO_NUMBER is listed, so the message marks just that one field of the order
                // as changed.
                WOUpdateMessage.UpdateField[] updateFields = new WOUpdateMessage.UpdateField[]{WOUpdateMessage.UpdateField.PO_NUMBER};
                final WOUpdateMessage msg = new WOUpdateMessage(workOrder.getStorageId(), updateFields);
                getContext().getMessageManager().sendMessage(msg);
                return null;
            }

            @Override
            protected void handleResult(Void object, WOPONumberActivity activity) {
                // Runs after the background job returns normally, closing the screen with an OK
                // result.
                activity.finishWithOK();
            }
        });
    }

    protected void onFillUIImpl(DataHolder dataHolder, UIDataHolder uiDataHolder) {
        super.onFillUIImpl(dataHolder, uiDataHolder);
        // The UI holder, not the work order, supplies the text, so a value the user has typed
        // survives a UI rebuild.
        _poNumberField.setText(uiDataHolder._number);
    }

    protected void fillDataHolder(UIDataHolder dataHolder) {
        dataHolder._number = _poNumberField.getStringValue();
    }


    /**
     * Holds the only editable value, the PO number, and carries it through parcel save and
     * restore.
     */
    public static class UIDataHolder extends BaseDataHolder {
        public String _number;

        public UIDataHolder(String number) {
            this._number = number;
        }

        /**
         * Reads fields in the same order writeToParcel writes them: the base state first, then the
         * number.
         */
        private UIDataHolder(ParcelReader in) {
            super(in);
            this._number = in.readString();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeString(this._number);
        }
    }

    public static class DataHolder extends AbstractDataHolderWithWO implements IEditDataHolder<UIDataHolder> {
        protected DataHolder() {
        }

        protected DataHolder(DataHolder oldDataHolder) {
            super(oldDataHolder);
        }

        /**
         * The initial form value is the work order's current PO number.
         */
        public UIDataHolder createDataHolder(MibetroContext context, Intent intent) {
            return new UIDataHolder(this.getWorkOrder().getPoNumber());
        }
    }

    /**
     * Loads the work order through the wrapper and supplies an empty DataHolder for it to fill.
     */
    public static class DataSource extends WODataSourceWrapper<DataHolder> {
        protected DataSource(Intent intent) {
            super(intent);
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
