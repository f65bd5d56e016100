/*
 * Wizard step that lets the user pick a location belonging to the already-chosen customer for a
 * new work order, from a list fetched online. DataSource builds a LocationListMessage from the
 * WoDataHolder. The message scopes the request by customer id and asks for a newer request version
 * only when the session's server supports location paging. ResultHandler stores the picked
 * location and whether it was chosen automatically, then starts WoItemStep.
 */
package com.mibetro.corrigonet.newwo.steps;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.localization.LS;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.corrigonet.newwo.AbstractStepResultHandler;
import com.mibetro.corrigonet.newwo.AbstractStepWithListDataSource;
import com.mibetro.corrigonet.newwo.SimpleStepOnlineListDataSource;
import com.mibetro.corrigonet.newwo.SimpleStepOnlineListMessage;
import com.mibetro.corrigonet.newwo.WoDataHolder;
import com.mibetro.corrigonet.ui.newwo.SimpleOnlineStepModel;

/**
 * Rows are plain BaseOnlineListDataObject items, with no location-specific fields.
 */
public class LocationStep extends AbstractStepWithListDataSource<LocationStep.DataSource, SimpleOnlineListDataHolder<BaseOnlineListDataObject>, WoDataHolder, BaseOnlineListDataObject> {

    public LocationStep() {
    }

    private LocationStep(ParcelReader in) {
        super(in);
    }

    public LS getTitle() {
        return LS.fromResId(R.string.CreateWO_ScrTitle_Location);
    }

    public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext loadingContext) throws Exception {
        // Returns the UI action that shows the location list backed by this step's DataSource.
        return new SimpleOnlineStepModel<>(this).createShowListActivityInTask(loadingContext);
    }

    protected DataSource createDataSource(WoDataHolder wizardData) {
        return new DataSource(wizardData);
    }

    public static class DataSource extends SimpleStepOnlineListDataSource<WoDataHolder, BaseOnlineListDataObject, LocationListMessage> {
        public DataSource(WoDataHolder wizardData) {
            super(wizardData);
        }

        public DataSource(ParcelReader in) {
            super(in);
        }


        protected LocationListMessage createMessage(WoDataHolder data) {
            return new LocationListMessage(data);
        }
    }

    public static class LocationListMessage extends SimpleStepOnlineListMessage<BaseOnlineListDataObject, WoDataHolder> {
        /**
         * Sent only to servers that support paging; other servers get the request with no explicit
         * version.
         */
        private static final int VERSION_WITH_PAGING_SUPPORT = 2;

        protected LocationListMessage(WoDataHolder wizardData) {
            super(wizardData, "cll", BaseOnlineListDataObject.class, "l");
        }

        @Override
        protected void fillRequest(XmlRequest request, WoDataHolder data) {
            super.fillRequest(request, data);
            // Filters locations to the customer stored by an earlier step.
            request.attribute("xc", data.getCustomerId());

            // The check uses the current session's server. When it fails, attributeRequestVersion
            // is never called and the request keeps its unversioned form.
            if (ServerVersionHelper.isCustomerLocationPagingSupported(getContext().getSession())) {
                request.attributeRequestVersion(VERSION_WITH_PAGING_SUPPORT);
            }
        }

    }

    public static class ResultHandler extends AbstractStepResultHandler<WoDataHolder, BaseOnlineListDataObject> {
        public ResultHandler() {

        }

        private ResultHandler(ParcelReader in) {
            super(in);
        }

        public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext loadingContext, BaseOnlineListDataObject location, boolean autocompleted) throws Exception {
            WoDataHolder woData = getWizardData();
            // Location and auto-selected flag are stored before the next step starts, so
            // WoItemStep sees them in the wizard data.
            woData.setLocation(location);
            woData.setLocationAutoSelected(autocompleted);
            return startNextStep(loadingContext, WoItemStep.class, WoItemStep.ResultHandler.class, woData);
        }
    }


}
