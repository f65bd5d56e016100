/*
 * Provides the online work order list for one request type: it builds the data source, adds an
 * employee filter when an assignee is set, and renders each row from a per-type list of fields.
 * Each row shows up to three fields in the top text views. The remaining fields are packed by
 * DescriptionBuilder into wrapped lines in the fourth view. Clicking a row opens the work order
 * details by server id. The optional assignee is written to and read from the parcel after the
 * base model state, so it survives the model being recreated.
 */
package com.mibetro.corrigonet.ui.onlinewo;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mibetro.common.Tools;
import com.mibetro.common.filters.MessageFilter;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.activities.lists.OnlineSelectionListModel;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.SearchOnlineListDataSource;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.filters.KnownFiltersFactory;
import com.mibetro.corrigonet.ui.wo.WODetailsActivity;
import com.mibetro.corrigonet.ui.wo.WODetailsDataSource;
import com.mibetro.corrigonet.wo.OnlineWOAssignee;
import com.mibetro.corrigonet.wo.OnlineWorkOrder;

import java.util.ArrayList;
import java.util.List;

public class OnlineWOListModel extends BaseOwlModel<OnlineWorkOrder> {
    /** Optional assignee. When this field is not null, then list see object with given ID as assignee */
    private OnlineWOAssignee _assignee;

    /**
     * Will initialize model for requests with given <em>type</em>. Request will depend on
     * selected scope too.
     *
     * @param type Type of request
     */
    public OnlineWOListModel(OnlineWORequestType type) {
        this(OnlineSelectionListModel.UIFiltersPosition.AFTER_LIST, type);
    }

    /**
     * Used only through getModelForWorkloadList. It chains to the public constructor with
     * WORKLOAD_ASSIGNEE, so filters go after the list, and only then stores the assignee.
     */
    private OnlineWOListModel(OnlineWOAssignee assignee) {
        // UI policy for assignee: since there are no scopes for assignees, and filter for
        // assignees don't depends on current scope, so we don't need show scope filters
        this(OnlineWORequestType.WORKLOAD_ASSIGNEE);
        _assignee = assignee;
    }

    public OnlineWOListModel(ParcelReader in) {
        super(in);
    }

    protected OnlineWOListModel(OnlineSelectionListModel.UIFiltersPosition filterPosition, OnlineWORequestType type) {
        super(filterPosition, type);
    }

    public static OnlineWOListModel getModelForWorkloadList(OnlineWOAssignee assignee) {
        return new OnlineWOListModel(assignee);
    }

    @Override
    protected SearchOnlineListDataSource<OnlineWorkOrder, SimpleOnlineListDataHolder<OnlineWorkOrder>>
    createDataSourceWithoutPermanentFilters(OnlineWORequestType type) {
        return new OnlineWOListDataSource(type);
    }

    @Override
    protected List<MessageFilter> createPermanentFilters() {
        List<MessageFilter> filters = super.createPermanentFilters();
        // An assignee without a positive server id adds no employee filter, so the list is not
        // narrowed to anyone. The list returned by the superclass must accept additions.
        if (_assignee != null && _assignee.getServerId() > 0) {
            filters.add(KnownFiltersFactory.byEmployeeId(_assignee.getServerId()));
        }
        return filters;
    }

    @Override
    public View createItemView(Context context, LayoutInflater inflater) {
        return inflater.inflate(R.layout.wo_list_item, null);
    }

    // See wo_list_item.xml for layout
    @Override
    public void fillItemView(View v, OnlineWorkOrder wo, MibetroActivity activity) {
        TextView fourthField = (TextView) v.findViewById(R.id.wo_list_item_fourth);

        TextView firstFields[] = {
                (TextView) v.findViewById(R.id.wo_list_item_first),
                (TextView) v.findViewById(R.id.wo_list_item_second),
                (TextView) v.findViewById(R.id.wo_list_item_third),
        };

        // All three top fields are hidden first, so a field list that fills fewer of them leaves
        // no stale text visible.
        for (TextView t : firstFields) {
            t.setVisibility(View.GONE);
        }
        final List<OnlineWoListField> uiFields = getUiFields();
        // Obey reasonable last part will be placed in second section
        for (int i = 0; i < Math.min(uiFields.size() - 1, firstFields.length); i++) {
            firstFields[i].setText(getFieldValue(wo, uiFields.get(i), activity.getContext()));
            firstFields[i].setVisibility(View.VISIBLE);
        }

        DescriptionBuilder descriptionBuilder = new DescriptionBuilder();
        // This starts where the top loop stopped, so each field is shown exactly once. For the
        // six-field BY_STATUS_ON_HOLD list, Assignee, PropertyName and WorkDescription go to the
        // description. Empty values are skipped by addText.
        for (int i = Math.min(uiFields.size() - 1, firstFields.length); i < uiFields.size(); i++) {
            final CharSequence fieldValue = getFieldValue(wo, uiFields.get(i), activity.getContext());
            descriptionBuilder.addText(fieldValue);
        }
        fourthField.setText(descriptionBuilder.getText());
    }

    /**
     * The WORKLOAD_ASSIGNEE branch reads _assignee, so it relies on the model having been built
     * through getModelForWorkloadList or restored from a parcel.
     */
    @Override
    protected LS getScopeFilterTitle(MibetroContext ctx, OnlineWORequestType type) {
        // If scoping is not suitable for given type: for workload list use employee name as scope
        // title.
        return type == OnlineWORequestType.WORKLOAD_ASSIGNEE
                ? LS.fromString(_assignee.getDisplayableName())
                : super.getScopeFilterTitle(ctx, type);
    }

    /**
     * Position in this list decides placement: the first three entries fill the top views and the
     * rest form the description. Each request type yields five or six fields.
     */
    private List<OnlineWoListField> getUiFields() {
        List<OnlineWoListField> list = new ArrayList<OnlineWoListField>();
        // List shall always starts with Number
        list.add(OnlineWoListField.Number);
        switch (getRequestType()) {
            case UNASSIGNED:
                list.add(OnlineWoListField.WoType);
                list.add(OnlineWoListField.DueDate);
                break;
            case WORKLOAD_ASSIGNEE:
                list.add(OnlineWoListField.WoStatus);
                list.add(OnlineWoListField.DueDate);
                break;
            case BY_STATUS_NEEDS_ATTENTION:
            case BY_STATUS_ON_HOLD:
                list.add(OnlineWoListField.ActionReason);
                list.add(OnlineWoListField.DueDate);
                list.add(OnlineWoListField.Assignee);
                break;
            case BY_STATUS_CANCELLED:
                list.add(OnlineWoListField.ActionReason);
                // Empty returns null, so it fills the third top view with blank text. This keeps
                // Assignee in the description, at the same index it has for the on-hold layout.
                list.add(OnlineWoListField.Empty);
                list.add(OnlineWoListField.Assignee);
                break;
            case BY_STATUS_COMPLETED:
                list.add(OnlineWoListField.Assignee);
                list.add(OnlineWoListField.WoType);
                list.add(OnlineWoListField.RepairCode);
                break;
            case PROVIDER_WORK:
                list.add(OnlineWoListField.Assignee);
                list.add(OnlineWoListField.WoStatus);
                list.add(OnlineWoListField.WonState);
                break;
            // Covers FIND_WO, BY_STATUS, BY_STATUS_NEW, BY_STATUS_OPEN and WORKLOAD.
            default:
                list.add(OnlineWoListField.Assignee);
                list.add(OnlineWoListField.DueDate);
                break;
        }
        // List shall ends with PropertyName & WorkDescription
        list.add(OnlineWoListField.PropertyName);
        list.add(OnlineWoListField.WorkDescription);
        return list;
    }

    @Override
    protected DelegatedUIAction<BaseActivity> handleClickInTask(
            OnlineWorkOrder record, DataSourceLoadingContext dataSourceLoadingContext, boolean autoSelected) throws Exception
    {
        // Only builds an action that shows details for the record's server id; nothing is loaded
        // here.
        return WODetailsActivity.createShowAction(StorageId.fromServerId(record.getServerId()));
    }

    /**
     * Returns null when a field has no value: the Empty field, a due date of 0, or an action
     * reason id of 0 or less. An empty employee name falls back to the Unassigned string. Any
     * field not handled here throws IllegalStateException.
     */
    CharSequence getFieldValue(OnlineWorkOrder wo, OnlineWoListField fieldId, MibetroContext context) {
        final CharSequence result;
        switch (fieldId) {
            case Empty:
                result = null;
                break;
            case Number:
                result = wo.getNumber();
                break;
            case Assignee:
                result = Tools.isEmpty(wo.getEmployeeName())
                        ? context.getString(R.string.Wo_CellValue_Unassigned) : wo.getEmployeeName();
                break;
            case DueDate:
                if (wo.getDueDate() != 0) {
                    result = context.getString(DateTools.formatDateTimeRelative(wo.getDueDate()));
                } else {
                    // Treat 0 as null
                    result = null;
                }
                break;
            case WoStatus:
                result = wo.getStatus() != null ? wo.getStatus().getStyledCaption(context) : null;
                break;
            case PropertyName:
                result = wo.getPropertyName();
                break;
            case WoType:
                result = wo.getWoType() != null ? context.getString(wo.getWoType().getCaption()) : null;
                break;
            case ActionReason:
                // A positive reason id is looked up in static data, which supplies an "unknown"
                // entry for ids it does not know.
                if (wo.getAttReasonId() > 0) {
                    result = context.getString(context.getStaticData().getActionReasonOrUnknown(
                            wo.getAttReasonId()).getDisplayableName());
                } else {
                    result = null;
                }
                break;
            case WonState:
                result = WODetailsDataSource.getProviderFieldValue(context.getAndroidContext(), wo.getNumber(), wo.getProviderWoNumber());
                break;
            case RepairCode:
                result = wo.getRepairCodeName();
                break;
            case WorkDescription:
                result = wo.getWorkDescription();
                break;
            default:
                throw new IllegalStateException("Unknown field " + fieldId);
        }
        return result;
    }


    @Override
    protected void writeToParcelImpl(ParcelWriter dest) {
        // The base state is written first and the assignee after it; readFromParcelImpl must read
        // in the same order.
        super.writeToParcelImpl(dest);
        dest.writeMibetroParcelable(_assignee);
    }

    @Override
    protected void readFromParcelImpl(ParcelReader in) {
        super.readFromParcelImpl(in);
        _assignee = (OnlineWOAssignee) in.readMibetroParcelable();
    }

    enum OnlineWoListField {
        Empty,
        Number,
        Assignee,
        DueDate,
        WoStatus,
        PropertyName,
        WoType,
        ActionReason,
        WonState,
        RepairCode,
        WorkDescription,
    }

    /**
     * Joins short fragments with ", " into lines of up to 35 characters. A fragment that does not
     * fit flushes the pending line and becomes a line of its own instead of starting a new buffer.
     */
    static class DescriptionBuilder {
        private static final int MAX_LINE_SIZE = 35;

        private final SpannableStringBuilder _descriptionBuilder = new SpannableStringBuilder();

        private SpannableStringBuilder _lineBuilder = new SpannableStringBuilder();

        private void addLine(CharSequence s) {
            if (_descriptionBuilder.length() != 0) {
                _descriptionBuilder.append("\n");
            }
            _descriptionBuilder.append(s);
        }

        private void flushLineBuilder() {
            if (_lineBuilder.length() > 0) {
                // toString keeps only the text, so spans on packed fragments are not carried over.
                // A fragment passed straight to addLine keeps its spans.
                addLine(_lineBuilder.toString());
                _lineBuilder = new SpannableStringBuilder();
            }
        }

        /**
         * Will add a small string to the description. Will insert line breaks according to length
         * of strings and previously added (not flushed)
         *
         * @param s Fragment
         */
        public void addText(CharSequence s) {
            if (!Tools.isEmpty(s)) {
                // The 35-character check does not count the ", " separator. With a 20-character
                // buffer and a 15-character fragment, 35 is not over the limit, so the line
                // becomes 37 characters. With a 9-character buffer and a 30-character fragment, 39
                // is over, so the buffer is flushed and the fragment takes its own line.
                if (s.length() + _lineBuilder.length() > MAX_LINE_SIZE) {
                    flushLineBuilder();
                    addLine(s);
                } else {
                    if (_lineBuilder.length() != 0) _lineBuilder.append(", ");
                    _lineBuilder.append(s);
                }
            }
        }

        /**
         * Flushing here means text still buffered is only included if this is called after the
         * last addText. The returned builder is the live instance.
         */
        public CharSequence getText() {
            // First, flush current buffer to title
            flushLineBuilder();
            return _descriptionBuilder;
        }
    }
}
