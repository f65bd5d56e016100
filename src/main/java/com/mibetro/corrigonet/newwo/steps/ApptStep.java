/*
 * Runs the appointment part of the new work order wizard: start hands off to ApptTypeStep as a
 * child step, seeded with a new appointment holder from the wizard data's createAppt(). When that
 * chain finishes, ResultHandler stores the finished appointment on the work order data and passes
 * the same work order data on to its own parent handler.
 */
package com.mibetro.corrigonet.newwo.steps;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.newwo.AbstractStep;
import com.mibetro.corrigonet.newwo.AbstractStepResultHandler;
import com.mibetro.corrigonet.newwo.ApptDataHolder;
import com.mibetro.corrigonet.newwo.WoDataHolder;

public class ApptStep extends AbstractStep<WoDataHolder,ApptDataHolder> {

    public ApptStep(){
    }

    private ApptStep(ParcelReader in) {
        super(in);
    }

    @Override
    public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext loadingContext) throws Exception {
        return startChildStep(loadingContext, ApptTypeStep.class, ApptTypeStep.ResultHandler.class, getWizardData().createAppt());
    }

    public static class ResultHandler extends AbstractStepResultHandler<WoDataHolder, ApptDataHolder> {
        
        public ResultHandler() {
        }

        private ResultHandler(ParcelReader in) {
            super(in);
        }

        @Override
        public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext loadingContext, ApptDataHolder result, boolean isAutoCompleted) throws Exception {
            WoDataHolder wizardData = getWizardData();
            wizardData.setAppt(result);

            return getParentHandler().handleResult(loadingContext, wizardData, isAutoCompleted);
        }
    }
}
