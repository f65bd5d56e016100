/*
 * Runs the wizard step that chooses who is assigned: automatic assignment or the current user. The
 * step's DataSource builds one Assignment per AssigneeType constant without any server call.
 * start() returns an action that shows this step in SimpleListActivityWithDataSource.
 * ResultHandler stores the chosen Assignment on the shared WoDataHolder and passes that holder to
 * the parent handler. Assignment and DataSource are parcelable, so they can be written and
 * restored through ParcelWriter and ParcelReader.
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
import com.mibetro.corrigonet.jcservice.Session;
import com.mibetro.corrigonet.newwo.AbstractStepResultHandler;
import com.mibetro.corrigonet.newwo.AbstractStepWithListDataSource;
import com.mibetro.corrigonet.newwo.WoDataHolder;
import com.mibetro.corrigonet.ui.newwo.SimpleListActivityWithDataSource;

import java.util.ArrayList;
import java.util.List;

public class AssignmentStep extends AbstractStepWithListDataSource<AssignmentStep.DataSource, ParcelableListDataHolder<AssignmentStep.Assignment>, WoDataHolder, AssignmentStep.Assignment>
{
    /**
     * Each constant pairs a flag with the string resource used as its label. The flag tells
     * getServerId whether to send the auto-assign value. Declaration order is the order in which
     * DataSource builds the list, because it iterates values().
     */
    public static enum AssigneeType
    {
        AUTO_ASSIGN(true, R.string.Enum_AssigneeType_AutoAssign),
        CURRENT_USER(false, R.string.Enum_AssigneeType_AssignToMe);

        private final boolean _autoAssign;

        private final int _titleResId;

        private AssigneeType(boolean autoAssign, int titleResId)
        {
            _autoAssign = autoAssign;
            _titleResId = titleResId;
        }

        public boolean isAutoAssign()
        {
            return _autoAssign;
        }

        public int getTitleResId()
        {
            return _titleResId;
        }
    }

    public static class Assignment implements MibetroParcelable, Displayable
    {
        private final AssigneeType _assigneeType;

        public Assignment(AssigneeType assigneeType)
        {
            _assigneeType = assigneeType;
        }

        private Assignment(ParcelReader reader)
        {
            // Reads back the enum that writeToParcel wrote with writeSerializable, so the cast
            // depends on the parcel having been written by this class.
            _assigneeType = (AssigneeType) reader.readSerializable();
        }

        public AssigneeType getAssigneeType()
        {
            return _assigneeType;
        }

        public void writeToParcel(ParcelWriter writer)
        {
            writer.writeSerializable(_assigneeType);
        }

        /**
         * Works out the id sent to the server: -1 for AUTO_ASSIGN, whose flag is true, and the
         * session's user id for CURRENT_USER. For example, a session user id of 42 with the
         * "assign to me" choice gives 42.
         */
        public int getServerId(Session session)
        {
            return _assigneeType.isAutoAssign() ? -1 : session.getUserId();
        }

        public LS getDisplayableName()
        {
            return LS.fromResId(_assigneeType.getTitleResId());
        }
    }

    public static class DataSource extends SimpleParcelableListDataSource<Assignment>
    {
        public DataSource()
        {
        }

        private DataSource(ParcelReader reader)
        {
            super(reader);
        }

        /**
         * forceRefresh and loadingContext are ignored because the choices are fixed. With the two
         * constants this always gives two entries, in enum order.
         */
        protected List<Assignment> loadDataListImpl(boolean forceRefresh, DataSourceLoadingContext loadingContext) throws Exception
        {
            List<Assignment> list = new ArrayList<Assignment>();
            for (AssigneeType at : AssigneeType.values())
            {
                list.add(new Assignment(at));
            }
            return list;
        }
    }

    public AssignmentStep()
    {
    }

    private AssignmentStep(ParcelReader reader)
    {
        super(reader);
    }

    public LS getTitle()
    {
        return LS.fromResId(R.string.CreateWO_ScrTitle_Assignee);
    }

    /**
     * No default is picked here. The method only returns a deferred action, and nothing is shown
     * until the caller runs showUI with an activity.
     */
    public DelegatedUIAction<BaseActivity> start(DataSourceLoadingContext loadingContext) throws Exception
    {
        return new DelegatedUIAction<BaseActivity>()
        {
            public void showUI(BaseActivity baseActivity)
            {
                SimpleListActivityWithDataSource.show(baseActivity, AssignmentStep.this);
            }
        };
    }


    /**
     * wizardData is not needed, since the choices do not depend on earlier answers.
     */
    protected DataSource createDataSource(WoDataHolder wizardData)
    {
        return new DataSource();
    }

    public static class ResultHandler extends AbstractStepResultHandler<WoDataHolder, AssignmentStep.Assignment>
    {
        public ResultHandler()
        {
        }

        private ResultHandler(ParcelReader reader)
        {
            super(reader);
        }

        /**
         * Writes the choice onto the wizard's shared holder, then delegates to the parent handler
         * with that holder, forwarding isAutoCompleted unchanged. No further step is started from
         * here.
         */
        public DelegatedUIAction<BaseActivity> handleResult(DataSourceLoadingContext loadingContext, AssignmentStep.Assignment result, boolean isAutoCompleted) throws Exception
        {
            WoDataHolder wizardData = getWizardData();
            wizardData.setAssignment(result);

            return getParentHandler().handleResult(loadingContext, wizardData, isAutoCompleted);
        }
    }
}
