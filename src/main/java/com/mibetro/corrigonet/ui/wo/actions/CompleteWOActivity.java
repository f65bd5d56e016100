/*
 * Screen for completing a work order: the user enters a completion note, picks a repair code,
 * reviews equipment, labor and material costs, and may confirm that asset attributes were checked.
 * DataSource loads the work order into DataHolder, which seeds a UIDataHolder with the stored
 * completion note. onFillUIImpl paints the fields from both holders, and fillDataHolder copies
 * edits back. fillValidationMessageBuilder checks the values against workflow settings, and
 * saveImpl hands the repair code id and comment to the ActionManager passed in the intent. Repair
 * codes and costs are edited in other screens started for a result.
 */
package com.mibetro.corrigonet.ui.wo.actions;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.CheckBox;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.EditText;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.CompositeTitle;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolderWithWO;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.corrigonet.ui.wo.WOAddNoteActivity;
import com.mibetro.corrigonet.ui.wo.WODataSourceWrapper;
import com.mibetro.corrigonet.ui.wo.WorkOrderActivity;
import com.mibetro.corrigonet.ui.wo.actions.actions.ActionManager;
import com.mibetro.corrigonet.ui.wo.costs.WOCostsActivity;
import com.mibetro.corrigonet.ui.wo.equipment.OnEquipmentUpdateAction;
import com.mibetro.corrigonet.wo.WorkOrder;

public class CompleteWOActivity extends ActivityWithDataHolder<CompleteWOActivity.UIDataHolder,
        CompleteWOActivity.DataHolder, CompleteWOActivity.DataSource>
        implements WorkOrderActivity {

    /**
     * Read from the intent's actionManager extra in init; saveImpl needs it to be present.
     */
    private ActionManager<CompleteWOActivity> _actionManager;

    /**
     * Request codes that onOkResult uses to tell results apart; only the repair-code request
     * changes state on this screen.
     */
    private static final int ACTION_SELECT_REPAIR_CODES = 1;
    private static final int ACTION_COSTS = 2;
    /**
     * Caps what the comment field accepts while the user types.
     */
    public static final int MAX_COMPLETION_NOTE_LENGTH = 2940;

    private EditText _commentField;
    private DefaultFieldLayout _repairCodeField;
    private DefaultFieldLayout _equipmentField;
    private DefaultFieldLayout _allCostsField;
    private DefaultFieldLayout _laborCostsField;
    private DefaultFieldLayout _materialCostsField;
    private CheckBox _assetAttributesChecked;

    @Override
    protected TitleProvider<DataHolder> getTitleProvider() {
        // The one-argument form is used before data is loaded; once a DataHolder exists, the
        // work-order number is added to the title.
        return new TitleProvider<DataHolder>() {
            public CompositeTitle getScreenTitle(MibetroContext context) {
                return new CompositeTitle(LS.fromResId(R.string.Wo_ScrTitle_WorkDone));
            }

            public CompositeTitle getScreenTitle(MibetroContext context, DataHolder dataHolder) {
                return new CompositeTitle(LS.fromResId(R.string.Wo_ScrTitle_WorkDone), LS.fromString(dataHolder.getWorkOrder().getNumber()));
            }
        };
    }

    @Override
    protected DataSource createDataSource(Intent intent) {
        return new DataSource(intent);
    }

    @Override
    protected void init(Intent intent) {
        super.init(intent);
        // Unchecked cast: the extra must hold an ActionManager created for this activity type.
        _actionManager = (ActionManager<CompleteWOActivity>) IntentHelper.getParcelableExtra(intent, "actionManager");
    }

    @Override
    protected void createUI() {
        setContentView(R.layout.complete_wo);

        _commentField = (EditText) findViewById(R.id.comment_text);
        _commentField.setMaxLengthFilter(MAX_COMPLETION_NOTE_LENGTH);

        _repairCodeField = (DefaultFieldLayout) findViewById(R.id.repair_code_choice);

        _equipmentField = (DefaultFieldLayout) findViewById(R.id.equipment_worked_on);

        _allCostsField = (DefaultFieldLayout) findViewById(R.id.all_costs);
        _laborCostsField = (DefaultFieldLayout) findViewById(R.id.labors);
        _materialCostsField = (DefaultFieldLayout) findViewById(R.id.materials);

        _assetAttributesChecked = (CheckBox) findViewById(R.id.asset_attributes_checked);

        Button saveBtn = (Button) findViewById(R.id.complete_wo_btn);
        // The button uses the same submit listener the base class provides for saving.
        saveBtn.setOnClickListener(getSubmitClickListener());
    }

    @Override
    protected boolean shouldAddSaveMenuItem() {
        // The default save item is turned off so onCreateOptionsMenu can add one labelled with the
        // complete text instead.
        return false;
    }

    @Override
    protected void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        super.onCreateOptionsMenu(menuBuilder);
        addCustomSaveMenuItem(menuBuilder, R.string.Wo_Btn_Complete);
    }

    @Override
    protected void onFillUIImpl(DataHolder dataHolder, UIDataHolder uiDataHolder) {
        super.onFillUIImpl(dataHolder, uiDataHolder);

        final WorkOrder wo = dataHolder.getWorkOrder();

        _commentField.setText(uiDataHolder.getComment());


        // Red label for a missing required value, black otherwise
        _repairCodeField.getLabelView().setTextColor(
                (uiDataHolder.isRepairCodeEmpty() && isRepairCodeRequired()) ? -2097152 : -16777216);
        // Shows a placeholder when the id is 0. Otherwise the static data resolves the id to a
        // code, falling back to an unknown code, and its displayable name is passed to getString.
        _repairCodeField.setValue(uiDataHolder.isRepairCodeEmpty() ? "..." : getString(getContext().getStaticData()
                .getRepairCodeOrUnknown(uiDataHolder.getRepairCodeId()).getDisplayableName()));
        _repairCodeField.setOnClickListener(new SafeClickListener() {
            public void handle() {
                final Intent i = new Intent(CompleteWOActivity.this, RepairCodesActivity.class);
                // The repair code is not read back in fillDataHolder; it arrives only through
                // onOkResult for this request.
                startActivityForResult(i, ACTION_SELECT_REPAIR_CODES);
            }
        });

        // Equipment appears only when the server session supports equipment worked on. The same
        // check hides the asset-attributes box, so at most one of the two is shown.
        _equipmentField.setVisibility(isEquipmentSupported() ? View.VISIBLE : View.GONE);
        _equipmentField.getLabelView().setTextColor(!isEquipmentRequired() || wo.hasEquipment() ?
                -16777216 : -2097152);
        _equipmentField.setValue(wo.getEquipmentDisplayableValue());
        _equipmentField.setOnClickListener(new SafeClickListener() {
            public void handle() {
                new OnEquipmentUpdateAction(wo.getStorageId(), getDataHolder().isHistoricalView(),
                        getDataHolder().isWoReadOnly()).onAction(CompleteWOActivity.this);
            }
        });

        // No overall total is computed here: the field shows a placeholder and opens the cost
        // screen without a labor or material extra.
        _allCostsField.setValue("...");
        _allCostsField.setOnClickListenerAndArrow(new SafeClickListener() {
            public void handle() {
                Intent i = new Intent(CompleteWOActivity.this, WOCostsActivity.class);
                IntentHelper.putWoId(i, wo.getStorageId());
                startActivityForResult(i, ACTION_COSTS);
            }
        });
        // The labor total is formatted as hours and minutes and the material total as money. Both
        // open the same cost screen, with an isLabor or isMaterial extra set.
        _laborCostsField.setValue(DateTools.formatTimePeriodHM(wo.getLaborCostsTotal()));
        _laborCostsField.setOnClickListenerAndArrow(new SafeClickListener() {
            public void handle() {
                Intent i = new Intent(CompleteWOActivity.this, WOCostsActivity.class);
                IntentHelper.putWoId(i, wo.getStorageId());
                i.putExtra("isLabor", true);
                startActivityForResult(i, ACTION_COSTS);
            }
        });
        _materialCostsField.setValue(Tools.formatMoney(wo.getMaterialCostsTotal()));
        _materialCostsField.setOnClickListenerAndArrow(new SafeClickListener() {
            public void handle() {
                Intent i = new Intent(CompleteWOActivity.this, WOCostsActivity.class);
                IntentHelper.putWoId(i, wo.getStorageId());
                i.putExtra("isMaterial", true);
                startActivityForResult(i, ACTION_COSTS);
            }
        });

        // Asset Attributes Checked
        if (isAssetAttributesCheckRequired()) {
            _assetAttributesChecked.setVisibility(View.VISIBLE);
            _assetAttributesChecked.setChecked(uiDataHolder.isAssetAttributesChecked());
        } else {
            _assetAttributesChecked.setVisibility(View.GONE);
        }
    }

    /**
     * Copies only the comment and the checkbox back; repair code changes come in through
     * onOkResult instead.
     */
    protected void fillDataHolder(UIDataHolder dataHolder) {
        dataHolder.setComment(_commentField.getStringValue());
        dataHolder.setAssetAttributesChecked(_assetAttributesChecked.isChecked());
    }

    /**
     * Each rule fires only when a value is missing and the workflow settings or the work order ask
     * for it. Equipment is checked on the work order itself, not on the UI holder.
     */
    protected void fillValidationMessageBuilder(UIDataHolder dataHolder, ValidationMessageBuilder messageBuilder) {
        super.fillValidationMessageBuilder(dataHolder, messageBuilder);

        if (dataHolder.isRepairCodeEmpty() && isRepairCodeRequired()) {
            messageBuilder.addEmptyWarning(R.string.Wo_CellTitle_RepairCode);
        }
        if (!getDataHolder().getWorkOrder().hasEquipment() && isEquipmentRequired()) {
            messageBuilder.addEmptyWarning(R.string.Wo_CellTitle_Equipment);
        }
        if (!dataHolder.isAssetAttributesChecked() && isAssetAttributesCheckRequired()) {
            messageBuilder.addWarning(R.string.Wo_Validation_ReviewAssetAttributes);
        }

        messageBuilder.checkTooLongWarning(dataHolder.getComment(), WOAddNoteActivity.MAX_NOTE_LENGTH, LS.fromResId(R.string.WoNote_CellTitle_Note));
    }

    @Override
    protected void saveImpl(UIDataHolder dataHolder) {
        // Only the repair code id and the comment reach the action manager; the checkbox is used
        // only by validation.
        _actionManager.complete(this, dataHolder.getRepairCodeId(), dataHolder.getComment());
    }

    private boolean isRepairCodeRequired() {
        return getContext().getStaticData().getWorkflowSettings().isRepairCodeRequired();
    }

    private boolean isEquipmentRequired() {
        return getContext().getStaticData().getWorkflowSettings().isEquipmentRequired();
    }

    private boolean isEquipmentSupported() {
        return ServerVersionHelper.isEquipmentWorkedOnSupported(getContext().getSession());
    }

    private boolean isAssetAttributesCheckRequired() {
        // Required only when the server lacks equipment support and the work order asks for an
        // attribute check.
        return !isEquipmentSupported() && getDataHolder().getWorkOrder().isCheckAssetAttributes();
    }

    @Override
    protected void onOkResult(int requestCode, Intent data) {
        super.onOkResult(requestCode, data);
        if (requestCode == ACTION_SELECT_REPAIR_CODES) {
            // Works on a clone and installs it through setDataHolder rather than changing the
            // current holder in place. A missing extra gives 0, which isRepairCodeEmpty treats as
            // no selection.
            final UIDataHolder dataHolderClone = getUiDataHolderClone();
            dataHolderClone.setRepairCodeId(data.getIntExtra(RepairCodesActivity.INTENT_REPAIR_CODE_ID, 0));
            setDataHolder(dataHolderClone);
        }
    }

    public static class UIDataHolder extends BaseDataHolder {

        /**
         * Set once the comment changes, and carried through the parcel with the other fields.
         */
        public boolean _isDirty = false;
        public int _repairCodeId;
        private String _comment;
        public boolean _assetAttributesChecked;

        /**
         * Reads the fields in the same order writeToParcel writes them: repair code, comment,
         * checkbox, dirty flag. Both start with the base class fields.
         */
        public UIDataHolder(ParcelReader in) {
            super(in);
            _repairCodeId = in.readInt();
            _comment = in.readString();
            _assetAttributesChecked = in.readBool();
            _isDirty = in.readBool();
        }

        /**
         * A new holder starts with no repair code (0), the box unchecked and the dirty flag clear.
         */
        public UIDataHolder(String comment) {
            _comment = comment;
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeInt(_repairCodeId);
            dest.writeString(_comment);
            dest.writeBool(_assetAttributesChecked);
            dest.writeBool(_isDirty);
        }

        public boolean isRepairCodeEmpty() {
            return _repairCodeId == 0;
        }

        public int getRepairCodeId() {
            return _repairCodeId;
        }

        public void setRepairCodeId(int repairCodeId) {
            _repairCodeId = repairCodeId;
        }

        public String getComment() {
            return _comment;
        }

        /**
         * The argument must be non-null because equals is called on it. An equal value leaves the
         * dirty flag untouched: a holder seeded with the saved note stays clean if the field still
         * shows that note.
         */
        public void setComment(String comment) {
            if (!comment.equals(_comment)) {
                _isDirty = true;
                _comment = comment;
            }
        }

        public boolean isAssetAttributesChecked() {
            return _assetAttributesChecked;
        }

        public void setAssetAttributesChecked(boolean assetAttributesChecked) {
            _assetAttributesChecked = assetAttributesChecked;
        }
    }

    public static class DataHolder extends AbstractDataHolderWithWO implements IEditDataHolder<UIDataHolder> {

        protected DataHolder() {
        }

        protected DataHolder(DataHolder dataHolder) {
            super(dataHolder);
        }

        /**
         * Seeds the editable holder with the completion note already stored on the work order.
         */
        public UIDataHolder createDataHolder(MibetroContext context, Intent intent) {
            return new UIDataHolder(getWorkOrder().getCompletionNoteText());
        }
    }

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

    /**
     * Meets the WorkOrderActivity contract from the loaded data holder.
     */
    public WorkOrder getWorkOrder() {
        return getDataHolder().getWorkOrder();
    }
}
