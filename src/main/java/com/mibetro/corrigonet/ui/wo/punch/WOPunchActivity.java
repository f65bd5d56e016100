/*
 * Edits one work-order punch: its done flag, an exception note picked from the punch's allowed
 * notes, and a free-text comment. DataSource loads the punch through a WOChildDataSource keyed by
 * the StorageId in the intent, and DataHolder exposes that punch and seeds a WOPunchDataHolder
 * with its current values to hold the edits in progress. Checking done or picking an exception
 * copies the fields into the edit holder, clones it, changes one value and rebuilds the UI. Saving
 * copies the edit holder onto the punch, writes it to the database, sends an update message and
 * finishes. Nothing is editable in historical or read-only mode, and once the punch is done the
 * comment and exception are locked too.
 */
package com.mibetro.corrigonet.ui.wo.punch;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;

import com.mibetro.common.Displayable;
import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.controls.CheckBox;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.common.ui.dialogs.PersistentPickListDialog;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.data.Operation;
import com.mibetro.corrigonet.ui.wo.WOChildDataSource;
import com.mibetro.corrigonet.wo.WOPunch;
import com.mibetro.corrigonet.wo.WOPunchMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WOPunchActivity extends ActivityWithDataHolder<WOPunchDataHolder, WOPunchActivity.DataHolder, WOPunchActivity.DataSource> {

    /**
     * Intent extra key for the punch's StorageId; createDataSource casts the extra straight to
     * StorageId, so callers must put exactly that type here.
     */
    public static final String INTENT_PUNCH_ID = "punchId";

    private EditText _commentField;
    private CheckBox _doneField;
    private DefaultFieldLayout _exceptionField;
    private DefaultFieldLayout _nameField;

    /**
     * Read from the intent in init; together with _isReadOnly it decides whether the screen allows
     * any editing.
     */
    private boolean _isHistorical;
    private boolean _isReadOnly;
    private Button _saveBtn;

    /**
     * One shared instance, so each fill can remove it and add it back, keeping at most one
     * registration on the checkbox across repeated rebuilds.
     */
    private final StatusChangeListener _statusListener = new StatusChangeListener();

    @Override
    protected DataSource createDataSource(Intent intent) {
        StorageId storageId = (StorageId)(intent.getSerializableExtra(INTENT_PUNCH_ID));
        return new DataSource(storageId);
    }

    @Override
    protected void init(Intent intent) {
        super.init(intent);
        _isHistorical = IntentHelper.getHistoricalView(intent);
        _isReadOnly = IntentHelper.getReadOnly(intent);
    }

    private boolean isEditable() {
        return !_isHistorical && !_isReadOnly;
    }

    /**
     * Comment and exception choice need both an editable screen and a punch that is not done; the
     * done checkbox itself only needs isEditable.
     */
    private boolean isEditableAndNotDone(WOPunchDataHolder uiDataHolder) {
        return isEditable() && !uiDataHolder.isDone();
    }

    @Override
    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.WoPunch_ScrTitle_WoPunchItem);
    }

    @Override
    protected void createUI() {
        getWindow().setSoftInputMode( LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.wo_punch);
        _nameField = (DefaultFieldLayout)findViewById(R.id.wo_punch_name);
        _nameField.setLabelAndBigValueWeights();
        _doneField = (CheckBox)findViewById(R.id.wo_punch_status);
        _exceptionField = (DefaultFieldLayout)findViewById(R.id.wo_punch_exception);
        _exceptionField.setLabelAndBigValueWeights();
        _commentField = (EditText)findViewById(R.id.wo_punch_note);
        _saveBtn = (Button)findViewById(R.id.wo_punch_save_btn);
        _saveBtn.setOnClickListener(getSubmitClickListener());
    }

    /**
     * Runs on every rebuild, so each step sets enabled state, value, visibility and listeners from
     * the holders instead of relying on an earlier fill.
     */
    protected void onFillUIImpl(DataHolder dataHolder, final WOPunchDataHolder uiDataHolder) {
    	super.onFillUIImpl(dataHolder, uiDataHolder);
        _nameField.setValue(dataHolder.getChild().getDisplayableName());

        _doneField.setEnabled(isEditable());
        _doneField.setChecked(uiDataHolder.isDone());
        // Removing before the conditional add means that when the screen is not editable no
        // listener stays attached from an earlier fill.
        _doneField.removeOnCheckedChangeListener(_statusListener);
        if (isEditable()) {
            _doneField.addOnCheckedChangeListener(_statusListener);
        }

        _exceptionField.setValue(LS.valueOrNA(uiDataHolder.getExceptionNote()));

        // Computed once per fill and captured by the click handler below, so the dialog shows the
        // same list that decided visibility.
        final List<WOPunchException> exceptions = getUIExceptions();

        // Shown when there are choices or a note is already set, so an existing note stays visible
        // even if the punch now offers no choices.
        boolean isExceptionVisible = exceptions.size() > 0 || !Tools.isEmpty(uiDataHolder.getExceptionNote());
        _exceptionField.setVisibility(isExceptionVisible ? View.VISIBLE : View.GONE);
        // Clears any handler from an earlier fill; one is set again only when the exception can
        // still be changed and there is something to pick.
        _exceptionField.setOnClickListenerAndArrow(null);
        if (isEditableAndNotDone(uiDataHolder) && exceptions.size() > 0) {
            _exceptionField.setOnClickListenerAndArrow(new SafeClickListener() {
                @Override
                protected void handle() {
                    // Stores the current comment and done state in the holder first, so the clone
                    // made when an exception is chosen still carries them after the rebuild.
                    fillDataHolder();
                    showDialog(PersistentPickListDialog.createDialog(R.string.WoPunch_DlgTitle_ChooseException,
                            exceptions, new OnChooseExceptionListener()));
                }
            });
        }

        _commentField.setEnabled(isEditableAndNotDone(uiDataHolder));
        _commentField.setText(uiDataHolder.getText());
        // The save button is hidden, not just disabled, in historical or read-only mode.
        _saveBtn.setVisibility(isEditable() ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the pick list for the exception dialog: empty when the punch has no notes, otherwise
     * a null-note entry first (shown as not applicable, so the user can clear the note) followed
     * by one entry per note. For notes {"A", "B"} the list is [null, "A", "B"], sized length + 1.
     */
    private List<WOPunchException> getUIExceptions() {
        String[] exceptionStrings = getDataHolder().getChild().getExceptionNotes();

        List<WOPunchException> exceptions;
        if (exceptionStrings.length == 0) {
            exceptions = Collections.emptyList();
        } else {
            exceptions = new ArrayList<WOPunchException>(exceptionStrings.length + 1);
            exceptions.add(new WOPunchException((String) null)); // add empty exception
            for (String exceptionString : exceptionStrings) {
                exceptions.add(new WOPunchException(exceptionString));
            }
        }
        return exceptions;
    }

    /**
     * Copies only comment and done; the exception note has no input field and changes only through
     * OnChooseExceptionListener.
     */
    protected void fillDataHolder(WOPunchDataHolder dataHolder) {
        dataHolder.setText(_commentField.getStringValue());
        dataHolder.setDone(_doneField.isChecked());
    }

    /**
     * Writes all three edited values onto the loaded punch object, saves it through the work order
     * manager, sends an UPDATE message for it, then closes with an OK result.
     */
    protected void saveImpl(WOPunchDataHolder dataHolder) {
        WOPunch punch = getDataHolder().getChild();
        punch.setText(dataHolder.getText());
        punch.setExceptionNote(dataHolder.getExceptionNote());
        punch.setDone(dataHolder.isDone());

        getContext().getWorkOrderManager().saveWOChildToDB(punch, WOPunch.class);
        getContext().getMessageManager().sendMessage(new WOPunchMessage(Operation.UPDATE, punch));
        finishWithOK();
    }

    /**
     * Gets the activity as a parameter instead of capturing it; it clones the edit holder, sets
     * the chosen note (null for the empty entry) and rebuilds the UI.
     */
    public static class OnChooseExceptionListener implements PersistentPickListDialog.OnItemClickListener<WOPunchActivity, WOPunchException> {
        public void onClick(WOPunchActivity activity, WOPunchException item) {
            WOPunchDataHolder uiDataHolder = (WOPunchDataHolder)activity.getUiDataHolderClone();
            uiDataHolder.setExceptionNote(item.getNote());
            activity.setDataHolderAndRebuildUI(uiDataHolder);
        }
    }

    /**
     * One pick-list entry wrapping a single exception note; the ParcelReader constructor reads
     * back the one string that writeToParcel writes.
     */
    public static class WOPunchException implements Displayable, MibetroParcelable {

        private String _note;

        public WOPunchException(String note) {
            _note = note;
        }

        public WOPunchException(ParcelReader in) {
            _note = in.readString();
        }

        public String getNote() {
            return _note;
        }

        public LS getDisplayableName() {
            // A null or empty note shows as the not-applicable label, which is how the leading
            // empty entry appears in the dialog.
            return Tools.isEmpty(_note) ? LS.fromResId(R.string.Cmn_Value_NotApplicable) : LS.fromString(_note);
        }

        public void writeToParcel(ParcelWriter dest) {
            dest.writeString(_note);
        }
    }

    /**
     * Flushes the fields into the holder, then rebuilds from a clone with the new done value, so
     * the next fill enables or locks the comment and exception to match.
     */
    private final class StatusChangeListener implements CompoundButton.OnCheckedChangeListener {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            fillDataHolder();
            WOPunchDataHolder uiDataHolder = (WOPunchDataHolder) getUiDataHolderClone();
            uiDataHolder.setDone(isChecked);
            setDataHolderAndRebuildUI(uiDataHolder);
        }
    }

    /**
     * Wraps the loaded punch's child holder; getChild and createDataHolder dereference it, so they
     * work only after loadDataImpl has set it.
     */
    static class DataHolder extends AbstractDataHolder implements IEditDataHolder<WOPunchDataHolder> {

        private WOChildDataSource.DataHolder<WOPunch> _woPunchDataHolder;

        protected DataHolder() {
        }

        protected DataHolder(DataHolder oldDataHolder) {
            super(oldDataHolder);
        }

        /**
         * Seeds the edit holder from the punch's current stored values.
         */
        public WOPunchDataHolder createDataHolder(MibetroContext context, Intent intent) {
            return new WOPunchDataHolder(_woPunchDataHolder.getChild());
        }

        public void setWoPunchDataHolder(WOChildDataSource.DataHolder<WOPunch> woPunchDataHolder) {
            _woPunchDataHolder = woPunchDataHolder;
        }

        public WOPunch getChild() {
            return _woPunchDataHolder.getChild();
        }
    }

    static class DataSource extends AbstractDataSource<DataHolder> {

        private WOChildDataSource<WOPunch> _woPunchDataSource;

        protected DataSource(ParcelReader in) {
            super(in);
        }

        protected DataSource(StorageId woChildStorageId) {
            super(PersistIsLoadedState.ReLoadAfterRestore);
            _woPunchDataSource = new WOChildDataSource<WOPunch>(woChildStorageId, WOPunch.class, true);
        }

        @Override
        protected DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }


        /**
         * Loads the child data source through the loading context first, so its holder is ready
         * when the new DataHolder, derived from the old one, is pointed at it.
         */
        protected DataHolder loadDataImpl(DataHolder oldDataHolder, boolean forceRefresh,
                                          DataSourceLoadingContext loadingContext) throws Exception {
            loadingContext.loadDataSource(_woPunchDataSource, forceRefresh);

            DataHolder newDataHolder = createDataHolder(oldDataHolder);
            newDataHolder.setWoPunchDataHolder(_woPunchDataSource.getDataHolder());
            return newDataHolder;
        }
    }
}
