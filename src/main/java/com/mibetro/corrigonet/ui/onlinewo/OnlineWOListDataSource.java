/*
 * Supplies online work-order lists for one OnlineWORequestType. It creates the request message for
 * that type and picks the set of UI filters the user may apply. The type is written by
 * writeToParcelBeforeFilter and read back by the private parcel constructor, so their positions in
 * the parcel must match. The nested message class binds the shared message base to OnlineWorkOrder
 * items.
 */
package com.mibetro.corrigonet.ui.onlinewo;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.datasources.filters.DataFilterImpl;
import com.mibetro.common.ui.datasources.filters.online.OnlineFilterGenerator;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSourceWithSimpleDataHolder;
import com.mibetro.common.ui.datasources.list.DataFiltersContainer;
import com.mibetro.common.ui.filters.DateFilterType;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.action.Action;
import com.mibetro.corrigonet.ui.filters.OnlineFiltersFactory;
import com.mibetro.corrigonet.wo.OnlineWorkOrder;

import java.util.Arrays;
import java.util.List;

public class OnlineWOListDataSource extends BaseOnlineListDataSourceWithSimpleDataHolder<OnlineWorkOrder, OnlineWOListDataSource.OnlineWOListMessage> {

    /**
     * Final, so the message sent and the filters offered stay fixed for the life of this source.
     */
    private final OnlineWORequestType _requestType;

    private OnlineWOListDataSource(ParcelReader parcel) {
        super(parcel);
        _requestType =(OnlineWORequestType) parcel.readSerializable();
    }

    public OnlineWOListDataSource(OnlineWORequestType requestType) {
        this._requestType = requestType;
    }

    @Override
    protected OnlineWOListMessage createMessage() {
        return new OnlineWOListMessage(_requestType);
    }

    @Override
    protected DataFiltersContainer<OnlineFilterGenerator> createUiFilters() {
        final List<DataFilterImpl<?, OnlineFilterGenerator>> list = createUiFiltersList();
        return new DataFiltersContainer<OnlineFilterGenerator>(list);
    }

    private List<DataFilterImpl<?, OnlineFilterGenerator>> createUiFiltersList() {
        List<DataFilterImpl<?, OnlineFilterGenerator>> list;

        // Each known type maps to a fixed filter list. Any other constant reaches the default
        // branch and throws IllegalStateException, so a new request type needs its own case here.
        // A null type would fail the switch with a NullPointerException.
        switch (_requestType) {
            case UNASSIGNED:
                // Arrays.asList gives a fixed-size list, so entries cannot be added to or removed
                // from it.
                list = Arrays.asList(
                        OnlineFiltersFactory.createFilterByDate(DateFilterType.DATE_DUE),
                        OnlineFiltersFactory.createFilterByDate(DateFilterType.DATE_CREATED),
                        OnlineFiltersFactory.createFilterByPriority(),
                        OnlineFiltersFactory.createFilterBySpecialtyForOwl());
                break;
            // Same date and priority filters as UNASSIGNED, but the last filter is by action
            // reason for Action.NEED_ATTN instead of by specialty.
            case BY_STATUS_NEEDS_ATTENTION:
                list = Arrays.asList(OnlineFiltersFactory.createFilterByDate(DateFilterType.DATE_DUE),
                        OnlineFiltersFactory.createFilterByDate(DateFilterType.DATE_CREATED),
                        OnlineFiltersFactory.createFilterByPriority(),
                        OnlineFiltersFactory.createFilterByActionReason(Action.NEED_ATTN));
                break;
            case BY_STATUS_NEW:
                list = Arrays.asList(
                        OnlineFiltersFactory.createFilterByDate(DateFilterType.DATE_DUE),
                        OnlineFiltersFactory.createFilterByDate(DateFilterType.DATE_CREATED),
                        OnlineFiltersFactory.createFilterByPriority(),
                        OnlineFiltersFactory.createFilterBySpecialtyForOwl());
                break;
            // The four filters used for new work plus an assigned-employee filter.
            case BY_STATUS_OPEN:
                list = Arrays.asList(
                        OnlineFiltersFactory.createFilterByDate(DateFilterType.DATE_DUE),
                        OnlineFiltersFactory.createFilterByDate(DateFilterType.DATE_CREATED),
                        OnlineFiltersFactory.createFilterByPriority(),
                        OnlineFiltersFactory.createFilterBySpecialtyForOwl(),
                        OnlineFiltersFactory.createFilterByAssignedEmployee());
                break;
            // Only the assigned-employee filter; completed work has no date or priority filters
            // here.
            case BY_STATUS_COMPLETED:
                list = Arrays.asList(
                        OnlineFiltersFactory.createFilterByAssignedEmployee());
                break;
            // Cancelled and on-hold lists filter by action date and by the matching action reason,
            // plus assigned employee.
            case BY_STATUS_CANCELLED:
                list = Arrays.asList(
                        OnlineFiltersFactory.createFilterByDate(DateFilterType.DATE_ACTION),
                        OnlineFiltersFactory.createFilterByActionReason(Action.CANCEL),
                        OnlineFiltersFactory.createFilterByAssignedEmployee());
                break;
            case BY_STATUS_ON_HOLD:
                list = Arrays.asList(
                        OnlineFiltersFactory.createFilterByDate(DateFilterType.DATE_ACTION),
                        OnlineFiltersFactory.createFilterByActionReason(Action.ONHOLD),
                        OnlineFiltersFactory.createFilterByAssignedEmployee());
                break;
            case PROVIDER_WORK:
                // Assigned provider takes the place that assigned employee has in the open list.
                list = Arrays.asList(
                        OnlineFiltersFactory.createFilterByDate(DateFilterType.DATE_DUE),
                        OnlineFiltersFactory.createFilterByDate(DateFilterType.DATE_CREATED),
                        OnlineFiltersFactory.createFilterByPriority(),
                        OnlineFiltersFactory.createFilterBySpecialtyForOwl(),
                        OnlineFiltersFactory.createFilterByAssignedProvider()
                );
                break;
            case WORKLOAD_ASSIGNEE:
                // Only the two date filters and priority.
                list = Arrays.asList(
                        OnlineFiltersFactory.createFilterByDate(DateFilterType.DATE_DUE),
                        OnlineFiltersFactory.createFilterByDate(DateFilterType.DATE_CREATED),
                        OnlineFiltersFactory.createFilterByPriority()
                );
                break;
            case FIND_WO:
                // Three name filters keyed "wn", "cn" and "rq", titled work-order number, customer
                // and requestor. The FIND_WO message itself carries no type attribute.
                list = Arrays.asList(
                        OnlineFiltersFactory.createNameFilter(LS.fromResId(R.string.Cmn_Title_WorkOrderNumber), "wn"),
                        OnlineFiltersFactory.createNameFilter(LS.fromResId(R.string.Filter_Title_Customer), "cn"),
                        OnlineFiltersFactory.createNameFilter(LS.fromResId(R.string.Filter_Title_Requestor), "rq")
                );
                break;
            default:
                throw new IllegalStateException("Unexpected request type");
        }
        return list;
    }

    @Override
    protected void writeToParcelBeforeFilter(ParcelWriter parcel) {
        // The type goes after the base state written here; the private parcel constructor must
        // read it from the same position.
        super.writeToParcelBeforeFilter(parcel);
        parcel.writeSerializable(_requestType);
    }

    /**
     * Used for every request type, with OnlineWorkOrder as the item class passed to the base
     * message.
     */
    public static class OnlineWOListMessage extends BaseOwlMessage<OnlineWorkOrder> {
        public OnlineWOListMessage(OnlineWORequestType requestType) {
            super(OnlineWorkOrder.class, requestType);
        }
    }
}
