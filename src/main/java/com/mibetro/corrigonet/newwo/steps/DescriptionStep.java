/*
 * Wizard step that collects a free-text description for a work-order item through a long-text edit
 * screen instead of a server list, so its data source is empty. start opens the editor pre-filled
 * with the current description. When the user confirms, DescriptionResultHandler runs the step's
 * result handling on a background task, passing a Description that wraps the text. ResultHandler
 * then writes the text into the WoItemDataHolder and passes the holder up to its parent handler
 * rather than starting another step.
 */
package com.mibetro.corrigonet.newwo.steps;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.CommonRequestCodes;
import com.mibetro.common.ui.activities.edit.EditLongTextActivity;
import com.mibetro.common.ui.activities.edit.PositiveButtonKind;
import com.mibetro.common.ui.activities.edit.SimpleResultHandler;
import com.mibetro.common.ui.asynctask.DeletegatedUIActionAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.EmptyDataSource;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.newwo.AbstractStepResultHandler;
import com.mibetro.corrigonet.newwo.AbstractStepWithDataSource;
import com.mibetro.corrigonet.newwo.WoItemDataHolder;

public class DescriptionStep extends AbstractStepWithDataSource<EmptyDataSource, WoItemDataHolder, DescriptionStep.Description> {

    public DescriptionStep() {
    }

    private DescriptionStep(ParcelReader in) {
        super(in);
    }

    /**
     * The editor's length limit: 3 * 1024 = 3072 characters.
     */
    private static final int DESCRIPTION_MAX_LENGTH = 3 * 1024;

    public LS getTitle() {
        return LS.fromResId(R.string.CreateWO_ScrTitle_Description);
    }

    public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext loadingContext) throws Exception {
        return new DelegatedUIAction<BaseActivity>() {
            public void showUI(BaseActivity activity) {
                // Save is shown when the wizard data says this is the work-order item wizard, and
                // Continue otherwise.
                PositiveButtonKind positiveButtonKind = getWizardData().isWoItemWizard() ? PositiveButtonKind.Save : PositiveButtonKind.Continue;

                // The handler holds this step so that the editor's result is routed back to it.
                // The start value shows the description already in the wizard data when the screen
                // opens again.
                final EditLongTextActivity.TextConfig config = new EditLongTextActivity.TextConfig.Builder().
                        setTitle(LS.fromResId(R.string.CreateWO_ScrTitle_Description)).
                        setPositiveButtonKind(positiveButtonKind).
                        setHandler(new DescriptionResultHandler(DescriptionStep.this)).
                        setStartValue(getWizardData().getDescription()).
                        setMaxLength(DESCRIPTION_MAX_LENGTH).
                        build();
                // The result comes back through the handler in the config; the request code is the
                // shared fake one from CommonRequestCodes.
                EditLongTextActivity.showEditScreen(activity, config, CommonRequestCodes.START_ACTIVITY_FAKE_REQUEST_CODE);
            }
        };
    }

    protected EmptyDataSource.SimpleEmptyDataSource createDataSource(WoItemDataHolder wizardData) {
        // This step needs no server data, so an empty data source satisfies the base class.
        return new EmptyDataSource.SimpleEmptyDataSource();
    }

    /**
     * Immutable parcelable wrapper around the entered text, used as the step's result type.
     */
    public static class Description implements MibetroParcelable {
        private final String _description;

        public Description(String description) {
            _description = description;
        }

        private Description(ParcelReader in) {
            _description = in.readString();
        }

        public void writeToParcel(ParcelWriter out) {
            out.writeString(_description);
        }

        public String getDescription() {
            return _description;
        }
    }

    public static class ResultHandler extends AbstractStepResultHandler<WoItemDataHolder, Description> {
        public ResultHandler() {

        }

        private ResultHandler(ParcelReader in) {
            super(in);
        }

        public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext loadingContext, Description result, boolean autocompleted) throws Exception {
            WoItemDataHolder woData = getWizardData();
            woData.setDescription(result.getDescription());
            // Passes the updated holder and the autocompleted flag to the parent handler instead
            // of starting a next step.
            return getParentHandler().handleResult(loadingContext, woData, autocompleted);
        }
    }


    /**
     * Links the edit screen back to the wizard step. Because the handler is parcelable, it writes
     * the step it holds and reads that step back on restore.
     */
    public static class DescriptionResultHandler extends SimpleResultHandler<String> {
        private final DescriptionStep _wizardStep;

        private DescriptionResultHandler(DescriptionStep wizardStep) {
            _wizardStep = wizardStep;
        }

        private DescriptionResultHandler(ParcelReader in) {
            // The step is read back as a parcelable, so it must have been written with
            // writeMibetroParcelable in writeToParcel.
            _wizardStep = (DescriptionStep) in.readMibetroParcelable();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            dest.writeMibetroParcelable(_wizardStep);
        }

        public void handleResult(BaseActivity activity, final String result) {
            // The step's handleResult takes a loading context and may throw, so it runs in a
            // background task instead of directly in the activity callback. autocompleted is false
            // because the user typed the text.
            activity.executeTask(new DeletegatedUIActionAsyncTask() {
                protected DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadingContext) throws Exception {
                    return _wizardStep.handleResult(loadingContext, new Description(result), false);
                }
            });
        }
    }
}
