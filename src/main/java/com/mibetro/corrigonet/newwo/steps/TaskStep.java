/*
 * Wizard step that lets the user pick a task for a work-order item from a list fetched online for
 * the item's asset. Each Task row carries a priority id parsed from the response, and
 * ResultHandler normalizes it before storing. A zero priority becomes 3. On servers without new
 * work-order assignment support, an emergency priority is swapped for the first non-emergency one
 * from static data. The task and its auto-selected flag then go into the WoItemDataHolder, and the
 * wizard moves on to DescriptionStep.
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
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.corrigonet.newwo.AbstractStepResultHandler;
import com.mibetro.corrigonet.newwo.AbstractStepWithListDataSource;
import com.mibetro.corrigonet.newwo.SimpleStepOnlineListDataSource;
import com.mibetro.corrigonet.newwo.SimpleStepOnlineListMessage;
import com.mibetro.corrigonet.newwo.WoItemDataHolder;
import com.mibetro.corrigonet.staticdata.StaticDataManager;
import com.mibetro.corrigonet.ui.newwo.SimpleOnlineStepModel;
import com.mibetro.corrigonet.wo.WOItem;

public class TaskStep extends AbstractStepWithListDataSource<TaskStep.DataSource, SimpleOnlineListDataHolder<TaskStep.Task>, WoItemDataHolder, TaskStep.Task> {

    public TaskStep() {
    }

    private TaskStep(ParcelReader in) {
        super(in);
    }

    public LS getTitle() {
        return LS.fromResId(R.string.CreateWO_ScrTitle_Task);
    }

    public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext loadingContext) throws Exception {
        return new SimpleOnlineStepModel<>(this).createShowListActivityInTask(loadingContext);
    }


    protected DataSource createDataSource(WoItemDataHolder wizardData) {
        return new DataSource(wizardData);
    }

    public static class DataSource extends SimpleStepOnlineListDataSource<WoItemDataHolder, Task, TaskListMessage> {
        public DataSource(WoItemDataHolder wizardData) {
            super(wizardData);
        }

        public DataSource(ParcelReader in) {
            super(in);
        }


        protected TaskListMessage createMessage(WoItemDataHolder data) {
            return new TaskListMessage(data);
        }
    }

    /**
     * Task list row with a priority id; a value of 0 means no priority was given, and
     * ResultHandler treats that case separately.
     */
    public static class Task extends BaseOnlineListDataObject {

        private int _priorityId;

        public Task() {
        }

        /**
         * Builds a row from an existing work-order item's task id and name; the priority stays 0
         * here.
         */
        public Task(WOItem woItem) {
            setServerId(woItem.getTaskId());
            setDisplayableName(woItem.getTaskName());
        }

        /**
         * Reads the base fields first and then the priority, matching the order in writeToParcel.
         */
        public Task(ParcelReader in) {
            super(in);
            _priorityId = in.readInt();
        }

        public void writeToParcel(ParcelWriter parcelWriter) {
            super.writeToParcel(parcelWriter);
            parcelWriter.writeInt(_priorityId);
        }


        public int getPriorityId() {
            return _priorityId;
        }

        public void setPriorityId(int priorityId) {
            _priorityId = priorityId;
        }


        public void parseFromXml(XmlResponseElement xmlResponseElement) {
            super.parseFromXml(xmlResponseElement);
            // A missing priority attribute parses as 0, which ResultHandler later turns into 3.
            _priorityId = xmlResponseElement.getIntAttribute("p", 0);
        }
    }

    public static class TaskListMessage extends SimpleStepOnlineListMessage<Task, WoItemDataHolder> {
        protected TaskListMessage(WoItemDataHolder wizardData) {
            super(wizardData, "tsl", Task.class, "t");
        }

        @Override
        protected void fillRequest(XmlRequest request, WoItemDataHolder data) {
            super.fillRequest(request, data);
            // Limits the tasks to the asset held in the item wizard data.
            request.attribute("xa", data.getAssetId());
        }
    }

    public static class ResultHandler extends AbstractStepResultHandler<WoItemDataHolder, Task> {
        public ResultHandler() {

        }

        private ResultHandler(ParcelReader in) {
            super(in);
        }

        public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext loadingContext, Task task, boolean autocompleted) throws Exception {
            // Example: priority 0 becomes 3 on any server, and priority 5 is kept as is on a
            // server with new assignment support. On an older server, 5 stays unless static data
            // marks it as an emergency, in which case the first non-emergency id replaces it.
            int priorityId = task.getPriorityId();
            if (priorityId != 0) {
                // Without new WO assignment support an emergency priority is replaced by the first non-emergency one
                if (!ServerVersionHelper.isNewWoAssignmentSupported(loadingContext.getSession())) {
                    final StaticDataManager sdm = loadingContext.getStaticData();

                    if (sdm.isPriorityEmergency(priorityId)) {
                        priorityId = sdm.getFirstNonEmergencyPriorityId();
                    }

                    // Written back even when unchanged. Only this older-server branch and the zero
                    // case ever modify the task's priority.
                    task.setPriorityId(priorityId);
                }
            } else {
                // Task has no priority: use the default priority id
                task.setPriorityId(3);
            }

            WoItemDataHolder woData = getWizardData();
            // The stored task carries the normalized priority, because the id was adjusted on this
            // same object before storing.
            woData.setTask(task);
            woData.setTaskAutoSelected(autocompleted);

            // Next comes DescriptionStep, with its ResultHandler receiving the updated item data.
            return startNextStep(loadingContext, DescriptionStep.class, DescriptionStep.ResultHandler.class, woData);
        }
    }


}
