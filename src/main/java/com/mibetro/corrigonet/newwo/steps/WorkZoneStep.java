/*
 * Wizard step that fetches a list of work zones from the server and lets the user pick one.
 * DataSource builds a WorkZoneListMessage from the shared WoDataHolder, and its request carries
 * the employee and team ids. Each returned WorkZone also parses an asset id from the response and
 * keeps it across parceling. ResultHandler stores the zone and whether it was auto-selected, then
 * starts CustomerStep for requests or WoItemStep otherwise.
 */
package com.mibetro.corrigonet.newwo.steps;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.newwo.AbstractStepResultHandler;
import com.mibetro.corrigonet.newwo.AbstractStepWithListDataSource;
import com.mibetro.corrigonet.newwo.SimpleStepOnlineListDataSource;
import com.mibetro.corrigonet.newwo.SimpleStepOnlineListMessage;
import com.mibetro.corrigonet.newwo.WoDataHolder;
import com.mibetro.corrigonet.ui.newwo.SimpleOnlineStepModel;

public class WorkZoneStep extends AbstractStepWithListDataSource<WorkZoneStep.DataSource, SimpleOnlineListDataHolder<WorkZoneStep.WorkZone>, WoDataHolder, WorkZoneStep.WorkZone> {

    public WorkZoneStep() {
    }

    private WorkZoneStep(ParcelReader in) {
        super(in);
    }

    @Override
    public LS getTitle() {
        return LS.fromResId(R.string.CreateWO_ScrTitle_Community);
    }

    @Override
    public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext loadingContext) throws Exception {
        // Delegates to the shared online-step model, which builds the action showing this step's
        // list; the list contents come from createDataSource.
        return new SimpleOnlineStepModel<>(this).createShowListActivityInTask(loadingContext);
    }

    @Override
    protected DataSource createDataSource(WoDataHolder wizardData) {
        // Unlike TypeStep's source, this one keeps the wizard data, because the server request is
        // built from it.
        return new DataSource(wizardData);
    }

    public static class DataSource extends SimpleStepOnlineListDataSource<WoDataHolder, WorkZone, WorkZoneListMessage> {

        public DataSource(final WoDataHolder wizardData) {
            super(wizardData);
        }

        public DataSource(ParcelReader in) {
            super(in);
        }

        @Override
        protected WorkZoneListMessage createMessage(WoDataHolder wizardData) {
            return new WorkZoneListMessage(wizardData);
        }

    }

    public static class WorkZoneListMessage extends SimpleStepOnlineListMessage<WorkZone, WoDataHolder> {

        protected WorkZoneListMessage(WoDataHolder wizardData) {
            // Fixed keys and WorkZone.class are passed to the shared message base, so the list
            // entries are WorkZone objects.
            super(wizardData, "cml", WorkZone.class, "c");
        }

        @Override
        protected void fillRequest(XmlRequest request, WoDataHolder wizardData) {
            // The base request is filled first, then the employee and team ids from the wizard
            // data are added as attributes; both need to be set on the wizard data before this
            // step runs.
            super.fillRequest(request, wizardData);
            request.attribute("xe", wizardData.getEmployeeId());
            request.attribute("xt", wizardData.getTeamId());
        }
    }

    public static class WorkZone extends BaseOnlineListDataObject {

        private int _assetId;

        public WorkZone() {
        }

        /**
         * Reads the base fields first and then the asset id, matching the order in writeToParcel.
         */
        public WorkZone(ParcelReader in) {
            super(in);
            _assetId = in.readInt();
        }

        @Override
        public void writeToParcel(ParcelWriter dest) {
            super.writeToParcel(dest);
            dest.writeInt(_assetId);
        }

        public int getAssetId() {
            return _assetId;
        }

        @Override
        public void parseFromXml(XmlResponseElement response) {
            super.parseFromXml(response);
            // The asset id comes from a response attribute after the base fields are parsed, and
            // it survives parceling through the int written above.
            _assetId = response.getIntAttribute("xa");
        }

    }

    public static class ResultHandler extends AbstractStepResultHandler<WoDataHolder, WorkZone> {

        public ResultHandler() {
        }

        private ResultHandler(ParcelReader in) {
            super(in);
        }


        @Override
        public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext loadingContext, WorkZone result, boolean isAutoCompleted) throws Exception {
            WoDataHolder wizardData = getWizardData();
            wizardData.setWorkZone(result);
            wizardData.setWorkZoneAutoSelected(isAutoCompleted);

            if (wizardData.isRequest()) {
                return startNextStep(loadingContext, CustomerStep.class, CustomerStep.ResultHandler.class, wizardData);
            } else {
                return startNextStep(loadingContext, WoItemStep.class, WoItemStep.ResultHandler.class, wizardData);
            }
        }
    }

}
