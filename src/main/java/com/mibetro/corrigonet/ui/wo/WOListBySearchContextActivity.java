/*
 * Shows an online, filterable list of historical work orders for one search context, made of a
 * context id and a SearchContext mode. The data comes from sending a HistoricalWOListMessage. The
 * show methods put the id, the mode and the historical flag into the intent, and init reads them
 * back and rejects a missing id or mode. DataSource keeps its own copy of the id and mode so it
 * can be written to and restored from a parcel. Tapping a row opens the work order details by
 * server id, passing along the historical flag.
 */
package com.mibetro.corrigonet.ui.wo;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mibetro.common.Tools;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.storage.StorageId;
import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.MenuBuilder;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSourceWithSimpleDataHolder;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.common.utils.tools.DateTools;
import com.mibetro.corrigonet.R;
import com.mibetro.corrigonet.wo.HistoricalWOListMessage;
import com.mibetro.corrigonet.wo.HistoricalWorkOrder;

public class WOListBySearchContextActivity
        extends BaseFilteredListActivity<HistoricalWorkOrder, WOListBySearchContextActivity.DataSource, SimpleOnlineListDataHolder<HistoricalWorkOrder>>
{
    public static final String INTENT_CONTEXT_ID = "contextId";
    public static final String INTENT_MODE = "mode";

    private int _contextId;
    private HistoricalWOListMessage.SearchContext _mode;
    private boolean _isHistorical;

    public static void show(BaseActivity activity, int contextId, HistoricalWOListMessage.SearchContext contextType, boolean isHistoricalView)
    {
        Intent intent = new Intent(activity, WOListBySearchContextActivity.class);
        intent.putExtra(INTENT_CONTEXT_ID, contextId);
        intent.putExtra(INTENT_MODE, contextType);
        IntentHelper.putHistoricalView(intent, isHistoricalView);
        activity.startActivity(intent);
    }

    /**
     * This overload always opens the list as a historical view.
     */
    public static void show(BaseActivity activity, int contextId, HistoricalWOListMessage.SearchContext contextType)
    {
        show(activity, contextId, contextType, true);
    }

    @Override
    protected void init(Intent intent)
    {
        super.init(intent);
        // The extra defaults to 0 when it is missing, so 0 is treated as absent and a real context
        // id of 0 cannot be used.
        _contextId = getIntent().getIntExtra(INTENT_CONTEXT_ID, 0);
        if (_contextId == 0)
        {
            throw new IllegalStateException("'contextId' intent extra is empty");
        }
        // The mode travels as a Serializable extra, and a missing extra reads back as null.
        _mode = (HistoricalWOListMessage.SearchContext) getIntent().getSerializableExtra(INTENT_MODE);
        if (_mode == null)
        {
            throw new IllegalStateException("'mode' intent extra is empty");
        }
        // The flag is used only when a row is tapped, to open the details in the same view mode.
        _isHistorical = IntentHelper.getHistoricalView(intent);
    }

    @Override
    protected StaticTitleProvider getTitleProvider()
    {
        // The title formats the mode's UI name into a history heading.
        return StaticTitleProvider.fromResId(R.string.Wo_ScrTitle_History_1, _mode.getUiName());
    }

    @Override
    protected DataSource createDataSource(Intent intent)
    {
        // The id and mode read in init are copied into the data source, which keeps its own copies
        // for parceling.
        return new DataSource(_contextId, _mode);
    }


    @Override
    public View createItemView(LayoutInflater layoutInflater)
    {
        return layoutInflater.inflate(R.layout.wo_list_item, null);
    }

    @Override
    public void fillItemView(View reusableView, HistoricalWorkOrder listItem)
    {
        TextView numberField = (TextView) reusableView.findViewById(R.id.wo_list_item_first);
        TextView dateField = (TextView) reusableView.findViewById(R.id.wo_list_item_third);
        TextView statusField = (TextView) reusableView.findViewById(R.id.wo_list_item_second);
        TextView descrField = (TextView) reusableView.findViewById(R.id.wo_list_item_fourth);

        numberField.setText(listItem.getNumber());
        // The creation time is shown relative to now, and a value of 0 counts as unset and hides
        // the field below.
        dateField.setText(getString(DateTools.formatDateTimeRelative(listItem.getDateCreated())));
        // A missing status gives null text, and the visibility check below then hides the field.
        statusField.setText(listItem.getStatus() != null ? listItem.getStatus().getStyledCaption(getContext()) : null);
        descrField.setText(listItem.getDescription());

        numberField.setVisibility(Tools.isEmpty(listItem.getNumber()) ? View.GONE : View.VISIBLE);
        dateField.setVisibility(listItem.getDateCreated() == 0L ? View.GONE : View.VISIBLE);
        // The status is hidden both when it is missing and when its caption is empty.
        statusField.setVisibility(listItem.getStatus() == null ||
                Tools.isEmpty(listItem.getStatus().getCaption()) ?
                View.GONE : View.VISIBLE);
    }

    @Override
    protected void onClick(HistoricalWorkOrder item)
    {
        // The list holds server ids, so the id is wrapped as a server-side StorageId before the
        // details screen opens.
        WODetailsActivity.show(this, StorageId.fromServerId(item.getServerId()), _isHistorical);
    }

    @Override
    protected void onCreateOptionsMenu(MenuBuilder menuBuilder)
    {
        super.onCreateOptionsMenu(menuBuilder);
        menuBuilder.addRefreshMenuItem();
    }

    static class DataSource extends BaseOnlineListDataSourceWithSimpleDataHolder<HistoricalWorkOrder, HistoricalWOListMessage>
    {
        private final int _contextId;
        private final HistoricalWOListMessage.SearchContext _mode;

        public DataSource(ParcelReader in)
        {
            // The fields are read back in the same order that writeToParcelBeforeFilter writes
            // them, after the base class's data, so the two methods must change together.
            super(in);
            _contextId = in.readInt();
            _mode = (HistoricalWOListMessage.SearchContext) in.readSerializable();
        }

        public DataSource(int contextId, HistoricalWOListMessage.SearchContext mode)
        {
            _contextId = contextId;
            _mode = mode;
        }

        @Override
        protected HistoricalWOListMessage createMessage()
        {
            // Each load builds a new request from the stored id and mode.
            return new HistoricalWOListMessage(_contextId, _mode);
        }

        @Override
        protected void writeToParcelBeforeFilter(ParcelWriter dest)
        {
            super.writeToParcelBeforeFilter(dest);
            dest.writeInt(_contextId);
            dest.writeSerializable(_mode);

        }
    }
}
