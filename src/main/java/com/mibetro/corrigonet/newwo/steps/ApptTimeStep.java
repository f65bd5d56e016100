/*
 * Asks for the appointment's date and time and writes it into the appointment data. start returns
 * a UI action that opens the shared date-time edit screen. The screen's answer comes back through
 * ApptTimeResultHandler, which keeps a reference to this step, wraps the chosen value in ApptTime
 * and passes it to the step's handleResult inside an async task. ResultHandler then copies the
 * time into ApptDataHolder and hands the holder to the parent handler. createDataSource returns an
 * empty source, since this step lists nothing.
 */
package com.mibetro.corrigonet.newwo.steps;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.CommonRequestCodes;
import com.mibetro.common.ui.activities.edit.EditDateTimeActivity;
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
import com.mibetro.corrigonet.newwo.ApptDataHolder;

public class ApptTimeStep extends AbstractStepWithDataSource<EmptyDataSource, ApptDataHolder, ApptTimeStep.ApptTime> {

    public ApptTimeStep(){
    }

    private ApptTimeStep(ParcelReader in) {
        super(in);
    }

    @Override
    public LS getTitle() {
        return LS.fromResId(R.string.CreateWO_ScrTitle_AppointmentTime);
    }

    @Override
    public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext loadingContext) throws Exception {
        return new DelegatedUIAction<BaseActivity>() {
            @Override
            public void showUI(BaseActivity uiContext) {
                // A stored time of 0 counts as not set, so the editor opens at the current local
                // time. A fresh appointment with time 0 starts at now, while one that already
                // holds a time reopens at that value.
                final long l = getWizardData().getTime() == 0 ? CurrentTimeProvider.currentLocalTime() : getWizardData().getTime();
                final EditDateTimeActivity.DateTimeConfig config = new EditDateTimeActivity.DateTimeConfig.Builder()
                        .setTitle(LS.fromResId(R.string.CreateWO_ScrTitle_AppointmentTime)).setPositiveButtonKind(PositiveButtonKind.Continue).setRequired(true)
                        .setHandler(new ApptTimeResultHandler(ApptTimeStep.this)).setStartValue(l).build();
                EditDateTimeActivity.showEditScreen(uiContext, config, CommonRequestCodes.START_ACTIVITY_FAKE_REQUEST_CODE);
            }
        };
    }

    @Override
    protected EmptyDataSource.SimpleEmptyDataSource createDataSource(ApptDataHolder wizardData) {
        return new EmptyDataSource.SimpleEmptyDataSource();
    }

    /**
     * Parcelable wrapper for the chosen time, used as this step's result type. It writes and reads
     * a single long.
     */
    public static class ApptTime implements MibetroParcelable {
        private final long _dateTime;

        public ApptTime(long dateTime) {
            _dateTime = dateTime;
        }

        private ApptTime(ParcelReader in){
            _dateTime = in.readLong();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            dest.writeLong(_dateTime);
        }

        public long getDateTime() {
            return _dateTime;
        }
    }

    public static class ResultHandler extends AbstractStepResultHandler<ApptDataHolder, ApptTime> {

        public ResultHandler() {
        }

        private ResultHandler(ParcelReader in) {
            super(in);
        }

        @Override
        public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext loadingContext, ApptTime result, boolean isAutoCompleted) throws Exception {
            ApptDataHolder wizardData = getWizardData();
            wizardData.setTime(result.getDateTime());

            return getParentHandler().handleResult(loadingContext, wizardData, isAutoCompleted);
        }
    }

    /**
     * Bridges the date-time screen back into the wizard. It parcels the whole step along with
     * itself, so the step and its wizard data are restored together with the handler.
     */
    public static class ApptTimeResultHandler extends SimpleResultHandler<Long> {
        private final ApptTimeStep _wizardStep;

        private ApptTimeResultHandler(ApptTimeStep wizardStep){
            _wizardStep = wizardStep;
        }

        private ApptTimeResultHandler(ParcelReader in){
            _wizardStep = (ApptTimeStep) in.readMibetroParcelable();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            dest.writeMibetroParcelable(_wizardStep);
        }

        @Override
        public void handleResult(BaseActivity uiContext, final Long result) {
            // The step's handleResult runs in the task's makeBackgroundJob and its returned UI
            // action is what the task produces. isAutoCompleted is false because the user picked
            // the value.
            uiContext.executeTask(new DeletegatedUIActionAsyncTask() {
                @Override
                protected DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadingContext) throws Exception {
                    return _wizardStep.handleResult(loadingContext, new ApptTime(result), false);
                }
            });
        }
    }
}
