/*
 * Wizard step that lets the user pick a team for a new work order, from a list fetched online for
 * the current employee. DataSource builds a TeamListMessage from the WoDataHolder, and the message
 * adds the employee id to the request. ResultHandler stores the picked team and whether it was
 * chosen automatically, then starts WorkZoneStep.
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
import com.mibetro.corrigonet.newwo.AbstractStepResultHandler;
import com.mibetro.corrigonet.newwo.AbstractStepWithListDataSource;
import com.mibetro.corrigonet.newwo.SimpleStepOnlineListDataSource;
import com.mibetro.corrigonet.newwo.SimpleStepOnlineListMessage;
import com.mibetro.corrigonet.newwo.WoDataHolder;
import com.mibetro.corrigonet.ui.newwo.SimpleOnlineStepModel;

/**
 * Rows are plain BaseOnlineListDataObject items, with no team-specific fields.
 */
public class TeamStep extends AbstractStepWithListDataSource<TeamStep.DataSource, SimpleOnlineListDataHolder<BaseOnlineListDataObject>, WoDataHolder, BaseOnlineListDataObject> {

    public TeamStep() {
    }

    private TeamStep(ParcelReader in) {
        super(in);
    }

    public LS getTitle() {
        return LS.fromResId(R.string.CreateWO_ScrTitle_Team);
    }


    public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext loadingContext) throws Exception {
        // Returns the UI action that shows the team list, filled by the DataSource from
        // createDataSource.
        return new SimpleOnlineStepModel<>(this).createShowListActivityInTask(loadingContext);
    }

    protected DataSource createDataSource(WoDataHolder wizardData) {
        return new DataSource(wizardData);
    }


    public static class DataSource extends SimpleStepOnlineListDataSource<WoDataHolder, BaseOnlineListDataObject, TeamListMessage> {
        public DataSource(WoDataHolder wizardData) {
            super(wizardData);
        }

        public DataSource(ParcelReader in) {
            super(in);
        }


        protected TeamListMessage createMessage(WoDataHolder data) {
            return new TeamListMessage(data);
        }
    }

    public static class TeamListMessage extends SimpleStepOnlineListMessage<BaseOnlineListDataObject, WoDataHolder> {
        protected TeamListMessage(WoDataHolder wizardData) {
            // Gives the base message the wizard data, two fixed string codes and the row class.
            super(wizardData, "tl", BaseOnlineListDataObject.class, "t");
        }

        @Override
        protected void fillRequest(XmlRequest request, WoDataHolder data) {
            super.fillRequest(request, data);
            // Scopes the team list to the employee id in the wizard data.
            request.attribute("xe", data.getEmployeeId());
        }
    }

    public static class ResultHandler extends AbstractStepResultHandler<WoDataHolder, BaseOnlineListDataObject> {
        public ResultHandler() {

        }

        private ResultHandler(ParcelReader in) {
            super(in);
        }

        public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext loadingContext, BaseOnlineListDataObject team, boolean autocompleted) throws Exception {
            WoDataHolder woData = getWizardData();
            // Team and flag are written before WorkZoneStep starts, so that step works from the
            // updated holder.
            woData.setTeam(team);
            woData.setTeamAutoSelected(autocompleted);
            return startNextStep(loadingContext, WorkZoneStep.class, WorkZoneStep.ResultHandler.class, woData);
        }
    }
}
