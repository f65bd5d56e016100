/*
 * Lets the user pick the appointment type for a new work order. start opens a generic list screen
 * over this step, and its DataSource lists one ApptType per WorkOrder.PteType. When a type is
 * chosen, ResultHandler stores it in ApptDataHolder. It then either starts ApptTimeStep, when that
 * type requires a time, or returns the holder straight to the parent handler.
 */
package com.mibetro.corrigonet.newwo.steps;

import com.mibetro.common.Displayable;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.ParcelableListDataHolder;
import com.mibetro.common.ui.datasources.list.SimpleParcelableListDataSource;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.newwo.AbstractStepResultHandler;
import com.mibetro.corrigonet.newwo.AbstractStepWithListDataSource;
import com.mibetro.corrigonet.newwo.ApptDataHolder;
import com.mibetro.corrigonet.ui.newwo.SimpleListActivityWithDataSource;
import com.mibetro.corrigonet.wo.WorkOrder;

import java.util.ArrayList;
import java.util.List;

public class ApptTypeStep extends AbstractStepWithListDataSource<ApptTypeStep.DataSource, ParcelableListDataHolder<ApptTypeStep.ApptType>, ApptDataHolder, ApptTypeStep.ApptType> {

    public ApptTypeStep(){
    }

    private ApptTypeStep(ParcelReader in) {
        super(in);
    }

    @Override
    public LS getTitle() {
        return LS.fromResId(R.string.CreateWO_ScrTitle_Appointment);
    }

    @Override
    public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext loadingContext) throws Exception {
        return new DelegatedUIAction<BaseActivity>() {
            @Override
            public void showUI(BaseActivity uiContext) {
                SimpleListActivityWithDataSource.show(uiContext, ApptTypeStep.this);
            }
        };
    }

    @Override
    protected DataSource createDataSource(ApptDataHolder wizardData) {
        return new DataSource();
    }

    /**
     * List item wrapping one PteType. Its name comes from the type itself, and it is parcelled by
     * Java serialization of the PteType value.
     */
    public static class ApptType implements MibetroParcelable,Displayable {
        private final WorkOrder.PteType _pteType;

        public ApptType(WorkOrder.PteType pteType) {
            _pteType = pteType;
        }

        private ApptType(ParcelReader in){
            _pteType = (WorkOrder.PteType) in.readSerializable();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            dest.writeSerializable(_pteType);
        }

        public WorkOrder.PteType getPteType() {
            return _pteType;
        }

        @Override
        public LS getDisplayableName() {
            return _pteType.getDisplayableName();
        }
    }

    public static class ResultHandler extends AbstractStepResultHandler<ApptDataHolder, ApptTypeStep.ApptType> {
        
        public ResultHandler() {
        }

        private ResultHandler(ParcelReader in) {
            super(in);
        }

        @Override
        public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext loadingContext, ApptTypeStep.ApptType result, boolean isAutoCompleted) throws Exception {
            // The chosen type is stored before branching, so both paths carry it.
            ApptDataHolder wizardData = getWizardData();
            wizardData.setType(result);
            // Branches on isTimeRequired. A type that needs a time chains to ApptTimeStep with
            // ApptTimeStep.ResultHandler. Any other type sends the holder straight to the parent
            // handler with isAutoCompleted passed through.
            return result.getPteType().isTimeRequired() ?
                startNextStep(loadingContext, ApptTimeStep.class, ApptTimeStep.ResultHandler.class, wizardData) :
                getParentHandler().handleResult(loadingContext, wizardData, isAutoCompleted);
        }
    }

    public static class DataSource extends SimpleParcelableListDataSource<ApptTypeStep.ApptType> {

        public DataSource() {
        }

        private DataSource(ParcelReader in) {
            super(in);
        }

        @Override
        protected List<ApptType> loadDataListImpl(boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception {
            List<ApptType> apptTypes = new ArrayList<ApptType>();
            for (WorkOrder.PteType pteType : WorkOrder.PteType.sortedValues(loadingContext.getAndroidContext())) {
                apptTypes.add(new ApptType(pteType));
            }
            return apptTypes;
        }
    }
}
