/*
 * Shows a read-only summary of the work order that the creation wizard has collected, one row per
 * field, and lets the user reopen the matching wizard step for a row or submit the order. The
 * wizard's WoDataHolder arrives in the intent and is wrapped by the nested DataSource, which also
 * writes it to the parcel so it survives recreation and builds the ReviewField rows from it.
 * Tapping an enabled row runs a background task that picks the step and result handler for that
 * field. Saving sends a create message online, then opens the new order's details and closes this
 * screen.
 */
package com.mibetro.corrigonet.ui.newwo;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.asynctask.DeletegatedUIActionAsyncTask;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.NonParcelableListDataHolder;
import com.mibetro.common.ui.datasources.list.SimpleNonParcelableListDataSource;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.corrigonet.newwo.AbstractStep;
import com.mibetro.corrigonet.newwo.CreateWoWizard;
import com.mibetro.corrigonet.newwo.WoDataHolder;
import com.mibetro.corrigonet.newwo.steps.ApptStep;
import com.mibetro.corrigonet.newwo.steps.ApptTimeStep;
import com.mibetro.corrigonet.newwo.steps.ApptTypeStep;
import com.mibetro.corrigonet.newwo.steps.AssetStep;
import com.mibetro.corrigonet.newwo.steps.AssignmentStep;
import com.mibetro.corrigonet.newwo.steps.ContactAddressStep;
import com.mibetro.corrigonet.newwo.steps.ContactPersonStep;
import com.mibetro.corrigonet.newwo.steps.ContactStep;
import com.mibetro.corrigonet.newwo.steps.CustomerStep;
import com.mibetro.corrigonet.newwo.steps.DescriptionStep;
import com.mibetro.corrigonet.newwo.steps.LocationStep;
import com.mibetro.corrigonet.newwo.steps.TaskStep;
import com.mibetro.corrigonet.newwo.steps.TeamStep;
import com.mibetro.corrigonet.newwo.steps.TypeStep;
import com.mibetro.corrigonet.newwo.steps.WoItemStep;
import com.mibetro.corrigonet.newwo.steps.WorkZoneStep;
import com.mibetro.corrigonet.ui.wo.WODetailsActivity;
import com.mibetro.corrigonet.wo.CreateWOOnlineMessage;

import java.util.ArrayList;
import java.util.List;

public class NewWoReviewActivity
        extends BaseListActivity<NewWoReviewActivity.ReviewField, NewWoReviewActivity.DataSource,
        NonParcelableListDataHolder<NewWoReviewActivity.ReviewField>> {

    /**
     * Intent extra key: show stores the wizard state under it and createDataSource reads it back.
     */
    private static final String INTENT_WIZARD_DATA = "wizardData";

    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes Android close the activities stacked above an existing review
     * screen in the task instead of adding another copy on top, so coming back from an edited step
     * leaves a single review screen.
     */
    public static void show(BaseActivity activity, WoDataHolder wizardData) {
        Intent intent = new Intent(activity, NewWoReviewActivity.class);
        IntentHelper.putExtra(intent, INTENT_WIZARD_DATA, wizardData);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected StaticTitleProvider getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.CreateWO_ScrTitle_Preview);
    }

    @Override
    protected void createUI() {
        super.createUI();

        // The button is added as a list footer, so it sits after the last review row and scrolls
        // with the list; it runs the same onSave as the save menu item.
        Button submitBtn = new Button(this);
        submitBtn.setText(R.string.Cmn_Btn_Save);
        submitBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                onSave();
            }
        });
        addListFooterView(submitBtn);
    }

    @Override
    protected void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        super.onCreateOptionsMenu(menuBuilder);

        menuBuilder.addSaveMenuItem(new ActivityAction<NewWoReviewActivity>() {
            @Override
            public void onAction(NewWoReviewActivity activity) {
                activity.onSave();
            }
        });
    }

    /**
     * The wizard state is read on the UI thread and captured by the task. In the background the
     * message is stamped with the current server time and sent online, and the message's storage
     * id becomes the task result. handleResult then opens the details screen for that id and
     * finishes this screen with OK.
     */
    private void onSave() {
        final WoDataHolder wizardData = getDataSource().getWizardData();

        executeTask(new MibetroAsyncTask<BaseActivity, StorageId>(AsyncTaskKind.SAVE) {
            @Override
            protected StorageId makeBackgroundJob() throws Exception {
                CreateWOOnlineMessage msg = new CreateWOOnlineMessage(wizardData, getContext().currentServerTime());
                getContext().getMessageManager().sendMessageOnline(msg);

                // This runs only after sendMessageOnline has returned, so if sending throws, the
                // chosen assignee type is not stored as the default auto-assign.
                CreateWoWizard.saveDefaultAutoAssign(getContext(), wizardData.getAssignment().getAssigneeType());

                return msg.getStorageId();
            }

            @Override
            protected void handleResult(StorageId woId, BaseActivity activity) {
                WODetailsActivity.show(activity, woId);
                activity.finishWithOK();
            }
        });
    }

    /**
     * The cast assumes the list supplies DefaultFieldLayout views. The arrow is shown only on
     * enabled rows, which matches onClick ignoring disabled rows.
     */
    @Override
    public void fillItemView(View reusableView, final ReviewField listItem) {
        DefaultFieldLayout field = (DefaultFieldLayout) reusableView;
        field.setLabel(listItem.getField().getLabel());
        field.setValue(listItem.getValue());
        field.setArrow(!listItem.isDisabled());
    }

    @Override
    protected void onClick(final ReviewField record) {
        // Disabled rows are either auto-selected values or the asset path, which is always built
        // disabled; tapping them does nothing.
        if (record.isDisabled()) {
            return;
        }

        final WoDataHolder wizardData = getDataSource().getWizardData();

        // The background job first sets the wizard config's return-after-description flag, then
        // builds every result handler before it knows which field was tapped.
        executeTask(new DeletegatedUIActionAsyncTask() {
            @Override
            protected DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadingContext) throws Exception {
                ((CreateWoWizard.Config) wizardData.getConfig()).setReturnAfterDescription(true);

                // defaultHandler is the root handler and is initialised with a null second
                // argument. The contact, WoItem and appointment handlers each receive wizardData
                // together with defaultHandler.
                CreateWoWizard.WizardResultHandler defaultHandler = new CreateWoWizard.WizardResultHandler();
                defaultHandler.init(wizardData, null);
                ContactStep.EditResultHandler contactHandler = new ContactStep.EditResultHandler();
                contactHandler.init(wizardData, defaultHandler);
                WoItemStep.EditResultHandler woItemHandler = new WoItemStep.EditResultHandler();
                woItemHandler.init(wizardData, defaultHandler);
                ApptStep.ResultHandler apptHandler = new ApptStep.ResultHandler();
                apptHandler.init(wizardData, defaultHandler);

                DelegatedUIAction action;
                // Fields of the whole order start their step on wizardData with defaultHandler.
                // Contact fields use the contact sub-object and contactHandler; asset, task and
                // description use the WoItem and woItemHandler; appointment fields use the
                // appointment and apptHandler. For example, tapping DESCRIPTION starts
                // DescriptionStep on wizardData.getWoItem().
                switch (record.getField()) {
                    case TYPE:
                        action = AbstractStep.startStep(loadingContext,
                                TypeStep.class, TypeStep.ResultHandler.class, wizardData, defaultHandler);
                        break;
                    case TEAM:
                        action = AbstractStep.startStep(loadingContext,
                                TeamStep.class, TeamStep.ResultHandler.class, wizardData, defaultHandler);
                        break;
                    case COMMUNITY:
                        action = AbstractStep.startStep(loadingContext,
                                WorkZoneStep.class, WorkZoneStep.ResultHandler.class, wizardData, defaultHandler);
                        break;
                    case CUSTOMER:
                        action = AbstractStep.startStep(loadingContext,
                                CustomerStep.class, CustomerStep.ResultHandler.class, wizardData, defaultHandler);
                        break;
                    case CONTACT_NAME:
                        // Contact auto-completion is turned off on the shared contact config
                        // before re-editing; the change stays in wizardData after the step
                        // returns.
                        wizardData.getContact().getConfig().setAutoCompleteContacts(false);
                        action = AbstractStep.startStep(loadingContext,
                                ContactPersonStep.class, ContactPersonStep.ResultHandler.class, wizardData.getContact(), contactHandler);
                        break;
                    case CONTACT_ADDRESS:
                        wizardData.getContact().getConfig().setAutoCompleteContacts(false);
                        action = AbstractStep.startStep(loadingContext,
                                ContactAddressStep.class, ContactAddressStep.ResultHandler.class, wizardData.getContact(), contactHandler);
                        break;
                    case LOCATION:
                        action = AbstractStep.startStep(loadingContext,
                                LocationStep.class, LocationStep.ResultHandler.class, wizardData, defaultHandler);
                        break;
                    case ASSET:
                        action = AbstractStep.startStep(loadingContext,
                                AssetStep.class, AssetStep.ResultHandler.class, wizardData.getWoItem(), woItemHandler);
                        break;
                    case TASK:
                        action = AbstractStep.startStep(loadingContext,
                                TaskStep.class, TaskStep.ResultHandler.class, wizardData.getWoItem(), woItemHandler);
                        break;
                    case DESCRIPTION:
                        action = AbstractStep.startStep(loadingContext,
                                DescriptionStep.class, DescriptionStep.ResultHandler.class, wizardData.getWoItem(), woItemHandler);
                        break;
                    case APPT_TYPE:
                        action = AbstractStep.startStep(loadingContext,
                                ApptTypeStep.class, ApptTypeStep.ResultHandler.class, wizardData.getAppt(), apptHandler);
                        break;
                    case APPT_TIME:
                        action = AbstractStep.startStep(loadingContext,
                                ApptTimeStep.class, ApptTimeStep.ResultHandler.class, wizardData.getAppt(), apptHandler);
                        break;
                    case ASSIGNMENT:
                        action = AbstractStep.startStep(loadingContext,
                                AssignmentStep.class, AssignmentStep.ResultHandler.class, wizardData, defaultHandler);
                        break;
                    // ASSET_PATH has no case here, because its row is always built disabled and
                    // onClick returns before reaching this switch.
                    default:
                        throw new RuntimeException("Unexpected review field clicked");
                }

                return action;
            }
        });
    }

    /**
     * Returning true opts this screen into the base activity's warning before back navigation.
     */
    @Override
    protected boolean shouldWarnBeforeBack() {
        return true;
    }

    @Override
    protected DataSource createDataSource(Intent intent) {
        // If the extra is missing, wizardData is null and the DataSource constructor throws
        // IllegalArgumentException.
        WoDataHolder wizardData = IntentHelper.getParcelableExtra(intent, INTENT_WIZARD_DATA);
        return new DataSource(wizardData);
    }

    /**
     * One review row: the field it stands for, the text shown, and whether it is disabled (shown
     * without an arrow, and taps are ignored).
     */
    public static class ReviewField {
        private CreateWOField _field;
        private String _value;
        private boolean _disabled;

        public ReviewField(CreateWOField field, String value, boolean disabled) {
            _field = field;
            _value = value;
            _disabled = disabled;
        }

        /**
         * Builds an enabled row.
         */
        public ReviewField(CreateWOField field, String value) {
            this(field, value, false);
        }

        public CreateWOField getField() {
            return _field;
        }

        public String getValue() {
            return _value;
        }

        public boolean isDisabled() {
            return _disabled;
        }
    }

    /**
     * Holds the wizard state that both the rows and the actions of the screen are built from;
     * loadDataListImpl rebuilds the rows from it on each load.
     */
    public static class DataSource extends SimpleNonParcelableListDataSource<ReviewField> {
        private WoDataHolder _wizardData;

        /**
         * Reads the base state first and the wizard data second, the same order writeToParcel
         * writes them; the two orders must stay in step.
         */
        public DataSource(ParcelReader in) {
            super(in);
            _wizardData = (WoDataHolder) in.readMibetroParcelable();
        }

        /**
         * Rejects a null state here, so later calls to getWizardData can dereference the result
         * without checking.
         */
        public DataSource(WoDataHolder wizardData) {
            if (wizardData == null) {
                throw new IllegalArgumentException("wizState is null");
            }
            _wizardData = wizardData;
        }

        public WoDataHolder getWizardData() {
            return _wizardData;
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);

            dest.writeMibetroParcelable(_wizardData);
        }

        /**
         * Rows are built in a fixed order: type, team, community, optional assignment, the
         * request-only block, asset path, asset, task, description, appointment type, and optional
         * appointment time. Each row whose value was auto-selected is built disabled. For example,
         * a non-request order on a server without assignment support, with an appointment type
         * that needs no time, gives 8 rows; with every optional row present there are 14.
         */
        @Override
        protected List<ReviewField> loadDataListImpl(boolean forceRefresh,
                                                     DataSourceLoadingContext loadingContext) throws Exception {

            List<ReviewField> fields = new ArrayList<ReviewField>();
            fields.add(new ReviewField(CreateWOField.TYPE,
                    loadingContext.getString(_wizardData.getType().getDisplayableName())));
            fields.add(new ReviewField(CreateWOField.TEAM,
                    loadingContext.getString(_wizardData.getTeam().getDisplayableName()), _wizardData.isTeamAutoSelected()));
            fields.add(new ReviewField(CreateWOField.COMMUNITY,
                    loadingContext.getString(_wizardData.getWorkZone().getDisplayableName()), _wizardData.isWorkZoneAutoSelected()));

            // The assignment row is added only when the session's server supports assignment on
            // new work orders.
            if (ServerVersionHelper.isNewWoAssignmentSupported(loadingContext.getSession())) {
                fields.add(new ReviewField(CreateWOField.ASSIGNMENT,
                        loadingContext.getString(_wizardData.getAssignment().getDisplayableName())));
            }

            // Customer, both contact rows and location are shown only for requests.
            if (_wizardData.isRequest()) {
                fields.add(new ReviewField(CreateWOField.CUSTOMER,
                        loadingContext.getString(_wizardData.getCustomer().getDisplayableName()), _wizardData.isCustomerAutoSelected()));
                fields.add(new ReviewField(CreateWOField.CONTACT_NAME, _wizardData.getContact().getName()));
                fields.add(new ReviewField(CreateWOField.CONTACT_ADDRESS, _wizardData.getContact().getAddress()));
                fields.add(new ReviewField(CreateWOField.LOCATION,
                        loadingContext.getString(_wizardData.getLocation().getDisplayableName()), _wizardData.isLocationAutoSelected()));
            }
            fields.add(new ReviewField(CreateWOField.ASSET_PATH, _wizardData.getWoItem().getAsset().getAssetPath(), true));
            fields.add(new ReviewField(CreateWOField.ASSET,
                    loadingContext.getString(_wizardData.getWoItem().getAsset().getDisplayableName()),
                    _wizardData.getWoItem().isAssetAutoSelected()));

            fields.add(new ReviewField(CreateWOField.TASK,
                    loadingContext.getString(_wizardData.getWoItem().getTask().getDisplayableName()),
                    _wizardData.getWoItem().isTaskAutoSelected()));
            fields.add(new ReviewField(CreateWOField.DESCRIPTION, _wizardData.getWoItem().getDescription()));

            fields.add(new ReviewField(CreateWOField.APPT_TYPE,
                    loadingContext.getString(_wizardData.getAppt().getType().getPteType().getDisplayableName())));
            // A time row appears only if the appointment type requires a time. A stored time of 0
            // is shown as the localized N_A text; any other value is formatted relative to now.
            if (_wizardData.getAppt().getType().getPteType().isTimeRequired()) {
                fields.add(new ReviewField(CreateWOField.APPT_TIME,
                        loadingContext.getString(_wizardData.getAppt().getTime() == 0L ?
                                LS.N_A :
                                DateTools.formatDateTimeRelative(_wizardData.getAppt().getTime()))));
            }

            return fields;
        }
    }
}
