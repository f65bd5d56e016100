/*
 * Screen of the work-order creation wizard where the user enters a contact's name and where to
 * reach them ("contact at"), either for a new contact or for an existing one, or for the address
 * alone. The launch intent carries the wizard step, the result handler, the Mode and the initial
 * ContactDataHolder, and init reads them back. createDataSource then builds DataSource, which
 * builds DataHolder, which builds the UIDataHolder that seeds both fields. On submit, the fields
 * are copied into the UI holder and validated. An address that is neither a phone number nor an
 * email list first needs confirmation in a dialog. Saving then writes into _initialData in a
 * background task and passes it to the result handler. The options menu can switch to a list for
 * picking a contact person or an address.
 */
package com.mibetro.corrigonet.ui.newwo;

import android.content.Intent;
import android.text.InputFilter;
import android.widget.Button;

import com.mibetro.common.Tools;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.edit.PositiveButtonKind;
import com.mibetro.common.ui.asynctask.DeletegatedUIActionAsyncTask;
import com.mibetro.common.ui.controls.DefaultEditFieldLayout;
import com.mibetro.common.ui.controls.NewLineAwareLengthInputFilter;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.ui.dialogs.DialogButton;
import com.mibetro.common.ui.dialogs.PersistentAlertDialog;
import com.mibetro.common.ui.validation.ValidationMessageBuilder;
import com.mibetro.common.utils.tools.Validation;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.newwo.AbstractStepWithListDataSource;
import com.mibetro.corrigonet.newwo.ContactDataHolder;
import com.mibetro.corrigonet.newwo.StepResultHandler;
import com.mibetro.corrigonet.newwo.steps.ContactAddressStep;
import com.mibetro.corrigonet.newwo.steps.ContactPersonStep;

import java.util.List;

public class ContactActivity extends ActivityWithDataHolder<ContactActivity.UIDataHolder, ContactActivity.DataHolder, ContactActivity.DataSource> {
    /**
     * ADD_* modes open with an empty address, and ADD_CONTACT also with an empty name. *_ADDRESS
     * modes are address-only: the name field is locked, and not written back, when the contact
     * already exists.
     */
    public enum Mode {
        ADD_CONTACT,
        ADD_ADDRESS,
        EDIT_CONTACT,
        EDIT_ADDRESS,
    }

    /**
     * Extra keys shared by createShowIntent and init; a key changed in one place but not the other
     * leaves that value null after launch.
     */
    private static final String INTENT_WIZARD_STEP = "wizardStep";
    private static final String INTENT_WIZARD_RESULT_HANDLER = "resultHandler";
    private static final String INTENT_MODE = "mode";
    private static final String INTENT_CONTACT = "contact";

    /**
     * Used only for its wizard data, which seeds the contact-person and contact-address steps
     * built from the menu.
     */
    private AbstractStepWithListDataSource<?, ?, ContactDataHolder, ?> _wizardStep;
    /**
     * Receives the edited contact on save, and is chained behind the handlers of the steps opened
     * from the menu.
     */
    private StepResultHandler<?, ContactDataHolder> _resultHandler;
    private Mode _mode;
    /**
     * Both the source of the initial field values and the object that saveStateAndProceed mutates
     * and hands to _resultHandler.
     */
    private ContactDataHolder _initialData;

    private DefaultEditFieldLayout _nameField;
    private DefaultEditFieldLayout _addressField;

    /**
     * Packs every launch argument into one intent. The caller activity class is stored so the menu
     * actions can later switch through it as well.
     */
    private static Intent createShowIntent(BaseActivity from,
                                           StepResultHandler<?, ContactDataHolder> resultHandler,
                                           AbstractStepWithListDataSource<?, ?, ContactDataHolder, ?> wizardStep,
                                           ContactDataHolder contactDataHolder,
                                           Mode mode,
                                           Class<? extends BaseActivity> callerActivityClass) {
        Intent intent = new Intent(from, ContactActivity.class);
        IntentHelper.putExtra(intent, INTENT_WIZARD_RESULT_HANDLER, resultHandler);
        IntentHelper.putExtra(intent, INTENT_WIZARD_STEP, wizardStep);
        IntentHelper.putExtra(intent, INTENT_CONTACT, contactDataHolder);
        intent.putExtra(INTENT_MODE, mode);
        intent.putExtra(CreateWoContactNavigation.CALLER_ACTIVITY_KEY, callerActivityClass);
        return intent;
    }
    /**
     * Starts this screen on top of `from`, which stays open.
     */
    public static void showForward(BaseActivity from,
                                   StepResultHandler<?, ContactDataHolder> resultHandler,
                                   AbstractStepWithListDataSource<?, ?, ContactDataHolder, ?> wizardStep,
                                   ContactDataHolder contactDataHolder,
                                   Mode mode,
                                   Class<? extends BaseActivity> callerActivityClass) {
        Intent showIntent = createShowIntent(from, resultHandler, wizardStep, contactDataHolder, mode, callerActivityClass);
        from.startActivity(showIntent);
    }
    /**
     * Does not start the screen directly. `from` finishes with a CreateWoContactNavigation built
     * on callerActivityClass, and that navigation starts the intent.
     */
    public static void showSwitch(BaseActivity from,
                                   StepResultHandler<?, ContactDataHolder> resultHandler,
                                   AbstractStepWithListDataSource<?, ?, ContactDataHolder, ?> wizardStep,
                                   ContactDataHolder contactDataHolder,
                                   Mode mode,
                                   Class<? extends BaseActivity> callerActivityClass) {
        Intent showIntent = createShowIntent(from, resultHandler, wizardStep, contactDataHolder, mode, callerActivityClass);
        from.finishWithResultAction(new CreateWoContactNavigation(callerActivityClass, showIntent));
    }

    @Override
    protected void init(Intent intent) {
        super.init(intent);
        // Raw casts are used because the generic parameters cannot be recovered from the intent
        // extras.
        _wizardStep = (AbstractStepWithListDataSource) IntentHelper.getParcelableExtra(intent, INTENT_WIZARD_STEP);
        _resultHandler = (StepResultHandler) IntentHelper.getParcelableExtra(intent, INTENT_WIZARD_RESULT_HANDLER);
        _mode = (Mode) intent.getSerializableExtra(INTENT_MODE);
        _initialData = (ContactDataHolder) IntentHelper.getParcelableExtra(intent, INTENT_CONTACT);
    }

    /**
     * True for ADD_ADDRESS and EDIT_ADDRESS: only the contact-at value is meant to change.
     */
    private boolean isAddressOnlyMode() {
        return _mode == Mode.ADD_ADDRESS || _mode == Mode.EDIT_ADDRESS;
    }
    /**
     * True for ADD_CONTACT and ADD_ADDRESS: UIDataHolder starts with an empty address.
     */
    private boolean isAddMode() {
        return _mode == Mode.ADD_CONTACT || _mode == Mode.ADD_ADDRESS;
    }

    @Override
    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.CreateWO_ScrTitle_Contact);
    }

    @Override
    protected void createUI() {
        setContentView(R.layout.createwo_contact);
        _nameField = (DefaultEditFieldLayout) findViewById(R.id.createwo_contact_name);
        // Limits the name to 128 and the address to 256 through NewLineAwareLengthInputFilter.
        // setFilters replaces any filters the layout may have set.
        _nameField.getValueView().setFilters(new InputFilter[]{new NewLineAwareLengthInputFilter(128)});
        _addressField = (DefaultEditFieldLayout) findViewById(R.id.createwo_contact_address);
        _addressField.getValueView().setFilters(new InputFilter[]{new NewLineAwareLengthInputFilter(256)});

        Button submitBtn = (Button) findViewById(R.id.createwo_contact_save_btn);
        submitBtn.setOnClickListener(getSubmitClickListener());
    }

    @Override
    protected void saveImpl(final UIDataHolder dataHolder) {
        // Accepts the address when it passes either the phone check or the email-list check.
        // Anything else, such as free text, opens the confirmation dialog instead of saving.
        boolean isContact = Validation.isValidPhone(dataHolder.getAddress()) || Validation.isValidEmailsList(dataHolder.getAddress());
        if (!isContact) {
            showDialog(new SuspiciousContactDialog());
        } else {
            saveStateAndProceed(dataHolder);
        }
    }

    @Override
    protected void onFillUIImpl(DataHolder dataHolder, UIDataHolder uiDataHolder) {
        super.onFillUIImpl(dataHolder, uiDataHolder);

        _nameField.setValue(uiDataHolder.getName());
        // The name is editable unless the mode is address-only and the contact already exists. For
        // example, EDIT_ADDRESS on an existing contact disables it, while ADD_CONTACT enables it.
        // This matches the write-back condition in fillContactDataHolder.
        _nameField.setEnabled(!isAddressOnlyMode() || !_initialData.isExistingContact());

        _addressField.setValue(uiDataHolder.getAddress());
    }

    private void saveStateAndProceed(final UIDataHolder dataHolder) {
        // Runs the write-back and the handler call inside the task's background job. The
        // DelegatedUIAction that the handler returns is handed back to the task.
        executeTask(new DeletegatedUIActionAsyncTask() {
            @Override
            protected DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext context) throws Exception {
                // Mutates _initialData in place, so the handler receives the same object this
                // activity was launched with, now carrying the edited values.
                dataHolder.fillContactDataHolder(_initialData);
                return _resultHandler.handleResult(context, _initialData, false);
            }
        });
    }

    @Override
    protected void fillDataHolder(UIDataHolder dataHolder) {
        // Copies the current widget values into the UI holder before validation and saving read
        // them.
        dataHolder.setName(_nameField.getValue());
        dataHolder.setAddress(_addressField.getValue());
    }

    @Override
    protected void fillValidationMessageBuilder(UIDataHolder dataHolder, ValidationMessageBuilder validationMsgBuilder) {
        super.fillValidationMessageBuilder(dataHolder, validationMsgBuilder);

        // The name is always required. An empty address is reported only when the workflow
        // settings mark contact-at as required.
        if (Tools.isEmpty(dataHolder.getName()))
            validationMsgBuilder.addEmptyWarning(R.string.Cmn_Title_Name);
        if (Tools.isEmpty(dataHolder.getAddress()) && getContext().getStaticData().getWorkflowSettings().isContactAtRequired())
            validationMsgBuilder.addEmptyWarning(R.string.Cmn_CellTitle_ContactAt);
    }

    @Override
    protected boolean shouldAddSaveMenuItem() {
        return false;
    }

    @Override
    protected void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        super.onCreateOptionsMenu(menuBuilder);
        // Read from the intent rather than kept in a field. Every launch through createShowIntent
        // stores it.
        final Class<? extends BaseActivity> callerActivityClass = (Class<? extends BaseActivity>)
                getIntent().getSerializableExtra(CreateWoContactNavigation.CALLER_ACTIVITY_KEY);
        // Fails when the menu is built without a caller class, because both switch actions below
        // need it to navigate.
        if (callerActivityClass == null)
            throw new IllegalStateException("callerActivityClass is null");
        addCustomSaveMenuItem(menuBuilder, getString(PositiveButtonKind.Continue.getTitle()), PositiveButtonKind.Continue.getIconResourceId());
        // Contact modes offer picking a contact person. Address-only modes offer picking an
        // address only when the initial contact has a contact person with at least one address.
        // Otherwise no extra item is added.
        if (!isAddressOnlyMode()) {
            menuBuilder.add(R.string.CreateWO_Btn_SelectContactPerson, R.drawable.ic_menu_add, new ActivityAction<BaseActivity>() {
                @Override
                public void onAction(final BaseActivity parent) {
                    ContactPersonStep wizardStep = new ContactPersonStep();
                    ContactPersonStep.ResultHandler resultHandler = new ContactPersonStep.ResultHandler();
                    // The new step's handler wraps this screen's _resultHandler, so a person
                    // picked in the list ends at the same handler. Both steps share the current
                    // wizard data.
                    resultHandler.init(_wizardStep.getWizardData(), _resultHandler);
                    wizardStep.init(_wizardStep.getWizardData(), resultHandler);
                    // Switches instead of stacking: this screen finishes and the list opens
                    // through the caller activity class.
                    ContactPersonListActivity.showSwitch(parent, wizardStep, callerActivityClass);
                }
            });
        } else if (_initialData.hasContactPerson() && _initialData.getContactPerson().getAddresses().size()>0) {
            menuBuilder.add(R.string.CreateWO_Btn_SelectContactAddress, R.drawable.ic_menu_add, new ActivityAction<BaseActivity>() {
                @Override
                public void onAction(final BaseActivity parent) {
                    ContactAddressStep wizardStep = new ContactAddressStep();
                    ContactAddressStep.ResultHandler resultHandler = new ContactAddressStep.ResultHandler();
                    // Same chaining as for the contact person: a chosen address flows into this
                    // screen's _resultHandler.
                    resultHandler.init(_wizardStep.getWizardData(), _resultHandler);
                    wizardStep.init(_wizardStep.getWizardData(), resultHandler);
                    ContactAddressListActivity.showSwitch(parent, wizardStep, callerActivityClass);
                }
            });
        }
    }

    @Override
    protected DataSource createDataSource(Intent intent) {
        // Passes the launch data down so DataHolder can later build the initial UIDataHolder.
        return new DataSource(_initialData, isAddressOnlyMode(), isAddMode());
    }

    /**
     * Parcelable snapshot of the two edited values plus the address-only flag that
     * fillContactDataHolder needs. It outlives the widgets, for example inside the dialog flow.
     */
    static class UIDataHolder extends BaseDataHolder {
        private String _name;
        private String _address;
        private final boolean _onlyContactAtMode;

        UIDataHolder(ContactDataHolder srcDataHolder, boolean onlyContactAtMode, boolean addMode) {
            _onlyContactAtMode = onlyContactAtMode;
            // ADD_CONTACT gives a null name and address. ADD_ADDRESS keeps the source name but
            // clears the address. EDIT_CONTACT and EDIT_ADDRESS copy both values from the source.
            _name = addMode && !onlyContactAtMode ? null : srcDataHolder.getName();
            _address = addMode ? null : srcDataHolder.getAddress();
        }

        /**
         * Reads in exactly the order writeToParcel writes: base fields, flag, name, address.
         */
        UIDataHolder(ParcelReader in) {
            super(in);
            _onlyContactAtMode = in.readBool();
            _name = in.readString();
            _address = in.readString();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeBool(_onlyContactAtMode);
            dest.writeString(_name);
            dest.writeString(_address);
        }

        void fillContactDataHolder(ContactDataHolder dstDataHolder) {
            // In address-only mode the name is written back only for a contact that is not an
            // existing one. It is written only when it differs from the destination's name. _name
            // must be non-null here, and the empty-name validation is what keeps it so.
            if ((!_onlyContactAtMode || !dstDataHolder.isExistingContact()) && !_name.equals(dstDataHolder.getName())) {
                dstDataHolder.setName(_name);
            }
            // The address is always overwritten, whatever the mode.
            dstDataHolder.setAddress(_address);
        }

        String getName() {
            return _name;
        }

        void setName(String name) {
            _name = name;
        }

        String getAddress() {
            return _address;
        }

        void setAddress(String address) {
            _address = address;
        }
    }

    /**
     * Carries the launch data from DataSource to createDataHolder, which turns it into the initial
     * UI state.
     */
    static class DataHolder extends AbstractDataHolder implements IEditDataHolder<UIDataHolder> {
        private ContactDataHolder _initialData;
        private boolean _isAddressOnlyMode;
        private boolean _isAddMode;

        protected DataHolder(ContactDataHolder initialData, boolean isAddressOnlyMode, boolean isAddMode) {
            _initialData = initialData;
            _isAddressOnlyMode = isAddressOnlyMode;
            _isAddMode = isAddMode;
        }

        protected DataHolder(DataHolder oldDataHolder) {
            super(oldDataHolder);
        }

        @Override
        public UIDataHolder createDataHolder(MibetroContext context, Intent intent) {
            // Builds a fresh UI holder from the initial contact, applying the mode rules of the
            // UIDataHolder constructor.
            return new UIDataHolder(_initialData, _isAddressOnlyMode, _isAddMode);
        }
    }

    /**
     * Loads nothing. It only creates the DataHolder that carries the launch data.
     */
    static class DataSource extends EmptyDataSource<DataHolder> {
        private ContactDataHolder _initialData;
        private boolean _isAddressOnlyMode;
        private boolean _isAddMode;

        protected DataSource(ContactDataHolder initialData, boolean isAddressOnlyMode, boolean isAddMode) {
            _initialData = initialData;
            _isAddressOnlyMode = isAddressOnlyMode;
            _isAddMode = isAddMode;
        }

        protected DataSource(ParcelReader in) {
            super(in);
        }

        @Override
        protected DataHolder createEmptyDataHolder() {
            return new DataHolder(_initialData, _isAddressOnlyMode, _isAddMode);
        }
    }
    /**
     * Confirmation shown by saveImpl for an address that fails both the phone and email checks.
     * The ParcelReader constructor lets the dialog be restored from a parcel.
     */
    static class SuspiciousContactDialog extends PersistentAlertDialog<ContactActivity> {
        SuspiciousContactDialog() {
            super(R.string.Cmn_Validation_PossiblyInvalidContactAddress);
        }

        SuspiciousContactDialog(ParcelReader in) {
            super(in);
        }

        @Override
        protected void createDialogButtons(List<DialogButton<? super ContactActivity>> buttons) {
            buttons.add(new DialogButton<ContactActivity>(R.string.Cmn_Value_Yes, new DialogButton.OnDialogButtonClickListener<ContactActivity>() {
                @Override
                public void onClick(ContactActivity activity) {
                    // Yes skips the phone and email check and saves a clone of the activity's
                    // current UI data, since the dialog keeps no copy of the data that triggered
                    // it.
                    activity.saveStateAndProceed(activity.getUiDataHolderClone());
                }
            }));
            // No only dismisses the dialog, leaving the fields as they are for further editing.
            buttons.add(DialogButton.DISMISS_NO);
        }
    }
}
