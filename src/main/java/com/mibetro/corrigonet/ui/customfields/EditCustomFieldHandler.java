/*
 * Parcelable base class that opens the custom field editor and saves what it returns. The show
 * methods set add or edit mode and start CustomFieldActivity with this handler and an initial
 * value. The activity then calls onResult, which picks INSERT, UPDATE or DELETE and passes the
 * value to the subclass's saveValue. Metadata, mode and parent name are parceled so the handler
 * keeps its state while travelling through intents.
 */
package com.mibetro.corrigonet.ui.customfields;

import android.content.Intent;

import com.mibetro.common.Tools;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.data.Operation;
import com.mibetro.corrigonet.ui.RequestCodes;
import com.mibetro.corrigonet.wo.CustomFieldMetaDataHolder;

public abstract class EditCustomFieldHandler implements MibetroParcelable {
    public static final int REQUEST_CODE = RequestCodes.EDIT_CUSTOM_FIELD;
    private final CustomFieldMetaDataHolder _metaData;

    /**
     * Not final because the show methods set it before the handler is put into the intent.
     */
    private boolean _isAddScenario;
    private final String _parentName;

    /**
     * Reads in the same order writeToParcel writes: metadata, mode flag, then parent name.
     */
    public EditCustomFieldHandler(ParcelReader in) {
        _metaData = in.readMibetroParcelable();
        _isAddScenario = in.readBool();
        _parentName = in.readString();
    }

    /**
     * Starts in edit mode until showAddScreen is called.
     */
    protected EditCustomFieldHandler(CustomFieldMetaDataHolder metaData, String parentName) {
        _metaData = metaData;
        _parentName = parentName;
    }

    public final void onResult(MibetroContext context, String value) throws Exception {
        // an empty value is not saved when adding
        if (!Tools.isEmpty(value) || !_isAddScenario) {
            Operation operation = getOperation(value);
            saveValue(context, value, operation);
        }
    }

    protected abstract void saveValue(MibetroContext context, String value, Operation operation) throws Exception;

    public final String getParentName() {
        return _parentName;
    }

    public CustomFieldMetaDataHolder getMetaData() {
        return _metaData;
    }

    public void writeToParcel(ParcelWriter dest) {
        dest.writeMibetroParcelable(_metaData);
        dest.writeBool(_isAddScenario);
        dest.writeString(_parentName);
    }

    private Operation getOperation(String value) {
        // Add mode always yields INSERT. In edit mode, "" yields DELETE and "5" yields UPDATE.
        return _isAddScenario ? Operation.INSERT : (Tools.isEmpty(value) ? Operation.DELETE : Operation.UPDATE);
    }

    public void showAddScreen(BaseActivity activity) {
        _isAddScenario = true;
        // Adding always starts from an empty value.
        showScreen(activity, "");
    }

    public void showEditScreen(BaseActivity activity, String initialValue) {
        _isAddScenario = false;
        showScreen(activity, initialValue);
    }

    private void showScreen(BaseActivity activity, String initialValue) {
        Intent i = new Intent(activity, CustomFieldActivity.class);
        IntentHelper.putExtra(i, CustomFieldActivity.INTENT_RESULT_HANDLER, this);
        i.putExtra(CustomFieldActivity.INTENT_INITIAL_VALUE, initialValue);
        // The caller receives the editor's result under REQUEST_CODE.
        activity.startActivityForResult(i, REQUEST_CODE);
    }
}
