/*
 * Shows one work order assignee: the name, the status and insurance rows that appear only for
 * providers, and one tappable row per contact address, plus a reassign menu action.
 * AssigneeDetailsDataSource supplies a holder with the assignee and the work order's holder.
 * onFillUI rebuilds the views from that holder. onPrepareOptionsMenu shows reassign only when the
 * assignment is editable and passes the read-only state to WonUIHelper for its own menu items. The
 * nested AssigneeDetailsMessage sends the assignee id and parses the response into a WOAssignee
 * named with the name given at construction.
 */
package com.mibetro.corrigonet.ui.wo;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.mibetro.common.jcservice.XmlRequest;
import com.mibetro.common.jcservice.XmlResponseElement;
import com.mibetro.common.localization.LS;
import com.mibetro.common.queue.BaseSingleMessage;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.core.ActivityAction;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.SimpleTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.helpers.UIContactAtHelper;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.ui.wo.assignment.WOAssignHelper;
import com.mibetro.corrigonet.wo.WOAssignee;
import com.mibetro.corrigonet.wo.WOAssigneeContact;
import com.mibetro.corrigonet.wo.WorkOrder;

/**
 * Exposes the current work order through getWorkOrder, which the WorkOrderActivity interface
 * requires.
 */
public class WOAssigneeActivity extends ActivityWithDataSource<AssigneeDetailsDataSource, AssigneeDetailsDataSource.DataHolder> implements WorkOrderActivity {

    @Override
    protected AssigneeDetailsDataSource createDataSource(Intent intent) {
        return new AssigneeDetailsDataSource(intent);
    }

    @Override
    protected TitleProvider<AssigneeDetailsDataSource.DataHolder> getTitleProvider() {
        // The no-argument title is used before data is loaded and always names an assignee. Once a
        // holder exists, the title switches to the provider wording for providers.
        return new SimpleTitleProvider<AssigneeDetailsDataSource.DataHolder>() {
            @Override
            protected LS getSimpleScreenTitle() {
                return LS.fromResId(R.string.Wo_ScrTitle_AssigneeDetails);
            }

            @Override
            protected LS getSimpleScreenTitle(AssigneeDetailsDataSource.DataHolder dataHolder) {
                WOAssignee assignee = dataHolder.getAssignee();
                return LS.fromResId(assignee.isProvider() ? R.string.Wo_ScrTitle_ProviderDetails : R.string.Wo_ScrTitle_AssigneeDetails);
            }
        };
    }

    private DefaultFieldLayout _nameField;
    private DefaultFieldLayout _providerStatusField;
    private DefaultFieldLayout _providerInsuranceField;
    private LinearLayout _contactWrapper;

    private WonUIHelper<WOAssigneeActivity> _wonUIHelper;
    private MenuItem _reassignMenuItem;

    @Override
    protected void createUI() {
        setContentView(R.layout.wo_employee);
        // onCreateOptionsMenu and onPrepareOptionsMenu both call into this helper.
        _wonUIHelper = new WonUIHelper<>(this);

        _nameField = (DefaultFieldLayout) findViewById(R.id.wo_employee_name);

        _providerStatusField = (DefaultFieldLayout) findViewById(R.id.wo_employee_status);
        _providerInsuranceField = (DefaultFieldLayout) findViewById(R.id.wo_employee_insurance);
        _contactWrapper = (LinearLayout) findViewById(R.id.wo_employee_contact_wrapper);
    }

    @Override
    protected void onFillUI(AssigneeDetailsDataSource.DataHolder dataHolder) {
        super.onFillUI(dataHolder);
        WOAssignee assignee = dataHolder.getAssignee();

        _nameField.setValue(assignee.getName());
        // Provider values are set only for providers. For anyone else the rows are hidden below
        // and keep whatever value they had before.
        if (assignee.isProvider()) {
            _providerStatusField.setValue(assignee.getProviderStatus().getDisplayableName());
            _providerInsuranceField.setValue(assignee.getProviderInsurranceStatus());
        }

        _providerStatusField.setVisibility(assignee.isProvider() ? View.VISIBLE : View.GONE);
        _providerInsuranceField.setVisibility((assignee.isProvider()) ? View.VISIBLE : View.GONE);

        // Clearing first stops a repeated fill from duplicating contact rows.
        _contactWrapper.removeAllViews();
        for (WOAssigneeContact contactAddress : assignee.getAddresses()) {
            DefaultFieldLayout field = FieldFactory.getValueAccentedField(this);
            field.setLabel(contactAddress.getType().getTitle());
            field.setValue(contactAddress.getValue());

            field.setDivider(true);
            // Each row's click handler is built from that address's value, so tapping acts on that
            // one address.
            field.setOnClickListenerAndArrow(UIContactAtHelper.getContactAtClickListener(this, contactAddress.getValue()));
            _contactWrapper.addView(field);
        }
    }

    @Override
    protected void onCreateOptionsMenu(MenuBuilder menuBuilder) {
        super.onCreateOptionsMenu(menuBuilder);

        _wonUIHelper.onCreateOptionsMenu(menuBuilder);

        // The item is kept in a field so onPrepareOptionsMenu can show or hide it against the
        // current data.
        _reassignMenuItem = menuBuilder.add(R.string.Wo_Btn_Reassign, R.drawable.ic_menu_reassign, true, new ActivityAction<BaseActivity>() {
            @Override
            public void onAction(BaseActivity activity) {
                // The work order id is read from the data holder when the item is tapped, not when
                // the menu is built.
                WOAssignHelper.showEditAssignment(WOAssigneeActivity.this, getDataHolder().getWoDataHolder().getWoId());
            }
        });
    }

    @Override
    protected void onPrepareOptionsMenu(AssigneeDetailsDataSource.DataHolder dataHolder) {
        super.onPrepareOptionsMenu(dataHolder);
        WODataHolder woDataHolder = dataHolder.getWoDataHolder();
        // Reassign is offered only when the work order holder allows editing the assignment.
        _reassignMenuItem.setVisible(woDataHolder.canEditAssignment());

        final boolean isReadOnly = woDataHolder.isWoReadOnly();
        _wonUIHelper.onPrepareOptionsMenu(isReadOnly);
    }

    @Override
    public WorkOrder getWorkOrder() {
        return getDataHolder().getWoDataHolder().getWorkOrder();
    }

    /**
     * Request and response pair for one assignee, keyed by id. The name is passed in because it is
     * set on the new WOAssignee before the response is parsed into it.
     */
    static class AssigneeDetailsMessage extends BaseSingleMessage {
        private WOAssignee _assignee;
        private final int _assigneeId;
        private final String _assigneeName;

        public AssigneeDetailsMessage(int assigneeId, String assigneeName) {
            _assigneeId = assigneeId;
            _assigneeName = assigneeName;
        }

        @Override
        protected String getTagName() {
            return "ed";
        }

        @Override
        protected void fillRequest(XmlRequest request) {
            request.attribute("id", _assigneeId);
        }

        @Override
        public void handleResponse(XmlResponseElement responseElement) {
            super.handleResponse(responseElement);
            // The assignee exists only after a response is handled. Until then getAssignee returns
            // null.
            _assignee = new WOAssignee(_assigneeName);
            _assignee.parseFromXml(responseElement);
        }

        public WOAssignee getAssignee() {
            return _assignee;
        }
    }
}
