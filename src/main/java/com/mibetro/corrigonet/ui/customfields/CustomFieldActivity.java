/*
 * Screen that edits a single custom field value. A parceled EditCustomFieldHandler arrives in the
 * intent and supplies the field metadata, whose data type picks the concrete CustomField editor.
 * The initial value comes from a separate extra and is kept as a server-format string in the UI
 * data holder. Editors and the Clear button put new values into a holder clone and rebuild the UI.
 * Save runs the handler's onResult in a background SAVE task and then finishes with OK, sending
 * the handler back in the result intent.
 */
package com.mibetro.corrigonet.ui.customfields;

import android.content.Intent;
import android.widget.Button;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.wo.CustomFieldMetaDataHolder;

public class CustomFieldActivity extends
        ActivityWithDataHolder<CustomFieldActivity.UIDataHolder, CustomFieldActivity.DataHolder, CustomFieldActivity.DataSource> {
    public static final String INTENT_INITIAL_VALUE = "initialValue";
    public static final String INTENT_RESULT_HANDLER = "resultHandler";
    private CustomField _field;
    private EditCustomFieldHandler _resultHandler;
    private CustomFieldMetaDataHolder _fieldMetaData;

    @Override
    protected void init(Intent intent) {
        // The title and createUI both dereference the handler and its metadata, so they are set
        // here.
        super.init(intent);
        _resultHandler = IntentHelper.getParcelableExtra(intent, INTENT_RESULT_HANDLER);
        _fieldMetaData = _resultHandler.getMetaData();
    }

    @Override
    protected StaticTitleProvider getTitleProvider() {
        // Yields a title such as "Pump 3: Serial no.", made of the parent name, a colon and the
        // field's display name.
        return StaticTitleProvider.fromLS(LS.concat(LS.fromString(_resultHandler.getParentName() + ": "), _fieldMetaData.getDisplayableName()));
    }

    @Override
    protected void createUI() {
        // Each data type gets its own editor. STRING receives the maximum length and PICK_LIST
        // receives the allowed values. UNKNOWN fails at once instead of showing an editor.
        switch (_fieldMetaData.getDataType()) {
            case INTEGER:
                _field = new IntegerField();
                break;
            case FLOAT:
                _field = new FloatField();
                break;
            case MONEY:
                _field = new MoneyField();
                break;
            case STRING:
                _field = new StringField(_fieldMetaData.getMaxLength());
                break;
            case PHONE:
                _field = new PhoneField();
                break;
            case DATE:
                _field = new DateField();
                break;
            case TIME:
                _field = new TimeField();
                break;
            case PICK_LIST:
                _field = new PickListField(_fieldMetaData.getValues());
                break;
            case BOOL:
                _field = new BooleanField();
                break;
            case UNKNOWN:
                throw new RuntimeException("Unexpected field type.");
        }
        // The editor sets the content view itself, as DateField does, so the buttons can only be
        // found after this call.
        _field.createUI(this);
        Button saveBtn = (Button) findViewById(R.id.custom_field_button_save);
        saveBtn.setOnClickListener(getSubmitClickListener());
        Button clearBtn = (Button) findViewById(R.id.custom_field_button_clear);
        clearBtn.setOnClickListener(new SafeClickListener() {
            public void handle() {
                // Clearing stores "". When editing, the handler saves an empty value as a DELETE.
                // When adding, an empty value is not saved at all.
                UIDataHolder dataHolderClone = getUiDataHolderClone();
                dataHolderClone.setServerValue("");
                setDataHolderAndRebuildUI(dataHolderClone);
            }
        });
    }

    @Override
    protected void saveImpl(final UIDataHolder dataHolder) {
        // onResult may write data, so it runs in the background. The UI finishes only in
        // handleResult, after the save has completed.
        executeTask(new MibetroAsyncTask<BaseActivity, Void>(AsyncTaskKind.SAVE) {
            @Override
            protected Void makeBackgroundJob() throws Exception {
                _resultHandler.onResult(getContext(), dataHolder.getServerValue());
                return null;
            }

            @Override
            protected void handleResult(Void object, BaseActivity activity) {
                Intent i = new Intent();
                // The handler is sent back so the caller can see which field was edited.
                IntentHelper.putExtra(i, INTENT_RESULT_HANDLER, _resultHandler);
                activity.finishWithOK(i);
            }
        });
    }

    @Override
    protected void onFillUIImpl(DataHolder dataHolder, UIDataHolder uiDataHolder) {
        // The base class fills first, then the editor shows the current value.
        super.onFillUIImpl(dataHolder, uiDataHolder);
        _field.onFillUI(getContext(), uiDataHolder, _fieldMetaData);
    }

    @Override
    protected void fillDataHolder(UIDataHolder dataHolder) {
        // Editors that store values as they change, such as DateField, leave the holder untouched
        // here.
        _field.fillDataHolder(dataHolder);
    }

    @Override
    protected DataSource createDataSource(Intent intent) {
        return new DataSource();
    }

    /**
     * Holds the field value as the server-format string, for example "1" for a Yes boolean.
     */
    public static class UIDataHolder extends BaseDataHolder {
        private String _serverValue;


        public UIDataHolder() {
        }

        public UIDataHolder(ParcelReader in) {
            super(in);
            // Must read fields in the same order writeToParcel writes them: base fields first,
            // then the value.
            _serverValue = in.readString();
        }

        public String getServerValue() {
            return _serverValue;

        }

        public void setServerValue(String serverValue) {
            _serverValue = serverValue;
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeString(_serverValue);
        }
    }

    public static class DataHolder extends AbstractDataHolder implements
            IEditDataHolder<UIDataHolder> {

        protected DataHolder() {
        }

        protected DataHolder(DataHolder oldDataHolder) {
            super(oldDataHolder);
        }

        /**
         * Seeds the editable value from the initial-value extra, which the handler sets to "" when
         * adding.
         */
        public UIDataHolder createDataHolder(MibetroContext context, Intent intent) {
            UIDataHolder dataHolder = new UIDataHolder();
            dataHolder.setServerValue(intent.getStringExtra(INTENT_INITIAL_VALUE));
            return dataHolder;
        }

    }

    /**
     * Nothing is loaded for this screen, so the data source stays empty.
     */
    public static class DataSource extends EmptyDataSource<DataHolder> {

        protected DataSource() {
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
