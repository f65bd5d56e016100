/*
 * Step in the work-order wizard that collects one work-order item by running AssetStep as a child
 * step over a fresh item holder. ResultHandler stores the finished item on the WoDataHolder, then
 * either returns to the parent handler or continues with ApptStep, depending on the Config flag.
 * EditResultHandler stores the item and always returns to the parent.
 */
package com.mibetro.corrigonet.newwo.steps;

import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.newwo.AbstractStep;
import com.mibetro.corrigonet.newwo.AbstractStepResultHandler;
import com.mibetro.corrigonet.newwo.WoDataHolder;
import com.mibetro.corrigonet.newwo.WoItemDataHolder;

public class WoItemStep extends AbstractStep<WoDataHolder, WoItemDataHolder> {

    public WoItemStep() {
    }

    private WoItemStep(ParcelReader in) {
        super(in);
    }


    @Override
    public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext loadingContext) throws Exception {
        // Each start creates a new item holder from the wizard data and hands it to AssetStep,
        // which runs as a child step with its own result handler.
        return startChildStep(loadingContext, AssetStep.class, AssetStep.ResultHandler.class, getWizardData().createWoItem());
    }

    public static class ResultHandler extends AbstractStepResultHandler<WoDataHolder, WoItemDataHolder> {

        public ResultHandler() {
        }

        private ResultHandler(ParcelReader in) {
            super(in);
        }

        @Override
        public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext loadingContext, WoItemDataHolder result, boolean isAutoCompleted) throws Exception {
            WoDataHolder wizardData = getWizardData();
            wizardData.setWoItem(result);

            if (wizardData.getConfig().isReturnAfterDescription()) {
                return getParentHandler().handleResult(loadingContext, wizardData, isAutoCompleted);
            }

            return startNextStep(loadingContext, ApptStep.class, ApptStep.ResultHandler.class, wizardData);
        }

    }

    public static class EditResultHandler extends AbstractStepResultHandler<WoDataHolder, WoItemDataHolder> {

        public EditResultHandler() {
        }

        private EditResultHandler(ParcelReader in) {
            super(in);
        }

        @Override
        public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext loadingContext, WoItemDataHolder result, boolean isAutoCompleted) throws Exception {
            WoDataHolder wizardData = getWizardData();
            wizardData.setWoItem(result);

            return getParentHandler().handleResult(loadingContext, wizardData, isAutoCompleted);
        }

    }

    /**
     * The setter returns Config so that calls can be chained.
     */
    public interface Config {

        boolean isReturnAfterDescription();

        Config setReturnAfterDescription(boolean value);

    }

}
